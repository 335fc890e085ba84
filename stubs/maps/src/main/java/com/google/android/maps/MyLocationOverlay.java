/*
 * Stands in for Google Maps v1 (com.google.android.maps.MyLocationOverlay), which no registry
 * serves: a layer that keeps the device's last location fix and redraws the map when it changes.
 * Written from its callers.
 */
package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;

public class MyLocationOverlay extends Overlay implements LocationListener {
    private final MapView mapView;
    private Location lastFix;

    public MyLocationOverlay(Context context, MapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        lastFix = location;
        mapView.postInvalidate();
    }

    public synchronized Location getLastFix() {
        return lastFix;
    }
}
