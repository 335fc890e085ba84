/*
 * Map item whose location overlays read and drag code rewrites, with a marker chosen per state
 * bitset; equals matters because POIOverlay stores items in a HashSet.
 */
package com.prilero.androidshared.api.mapping;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;

public interface IPointOfInterest {
    public GeoPoint getLocation();

    public void setLocation(GeoPoint point);

    public Drawable getMarker(int stateBitset);

    public boolean equals(Object o);
}
