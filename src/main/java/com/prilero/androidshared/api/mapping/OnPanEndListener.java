/*
 * Receives the map centre once a touch gesture has left the map moved.
 */
package com.prilero.androidshared.api.mapping;

import com.google.android.maps.GeoPoint;

public interface OnPanEndListener {
    void onPanEnd(GeoPoint mapCenter);
}
