/*
 * Location overlay that lets a listener inspect or replace each location fix before the base
 * overlay uses it. The listener returns the fix to use, or null to drop it, and without a listener
 * fixes pass straight through. The setter and the callback are both synchronized on the overlay,
 * so the listener cannot change while a fix is being handled.
 */
package com.prilero.androidshared.api.mapping;

import android.content.Context;
import android.location.Location;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

public class MyLocationOverlayWithLocationListener extends MyLocationOverlay {
    private OnLocationChangedListener onLocationChangedListener;

    public MyLocationOverlayWithLocationListener(final Context context, final MapView mapView) {
        super(context, mapView);
    }

    public synchronized void setOnLocationChangedListener(
            final OnLocationChangedListener locationChangedListener) {
        this.onLocationChangedListener = locationChangedListener;
    }

    @Override
    public synchronized void onLocationChanged(final Location location) {
        if (onLocationChangedListener != null) {
            Location modifiedLocation = onLocationChangedListener.onLocationChanged(location);
            // A null result means the base overlay never receives this fix, so the shown position
            // stays at the last accepted one.
            if (modifiedLocation != null) {
                super.onLocationChanged(modifiedLocation);
            }
        } else {
            super.onLocationChanged(location);
        }
    }
}
