/*
 * Stands in for Google Maps v1 (com.google.android.maps.Projection), which no registry serves:
 * converts between points on the map and pixels of the map view. Written from its callers.
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
    Point toPixels(GeoPoint in, Point out);

    GeoPoint fromPixels(int x, int y);
}
