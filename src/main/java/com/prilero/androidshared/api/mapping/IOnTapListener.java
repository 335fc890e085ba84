/*
 * Receives the tapped item; POIOverlay returns its boolean as the tap-handled result.
 */
package com.prilero.androidshared.api.mapping;

public interface IOnTapListener<T extends IPointOfInterest> {
    public boolean onTap(T item);
}
