/*
 * Stand-in for com.google.android.gms.location.LocationListener (Google Play services), used
 * because Google Play services cannot run here. Receives the updates asked for with
 * FusedLocationProviderApi.requestLocationUpdates.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
