/*
 * Stands in for Google Maps v1 (com.google.android.maps.OverlayItem), which no registry serves:
 * an item of an ItemizedOverlay at a point. Written from its callers.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
    protected final GeoPoint mPoint;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        mPoint = point;
    }

    public GeoPoint getPoint() {
        return mPoint;
    }

    /** The item's own marker for the given state; null draws the overlay's default marker. */
    public Drawable getMarker(int stateBitset) {
        return null;
    }
}
