/*
 * Filter for location fixes: return the fix to use, possibly altered, or null to skip it.
 */
package com.prilero.androidshared.api.mapping;

import android.location.Location;

public interface OnLocationChangedListener {
    Location onLocationChanged(Location location);

}
