/*
 * Stand-in for com.google.android.gms.location.LocationServices (Google Play services), used
 * because Google Play services cannot run here. The location API a GoogleApiClient is built with
 * and its fused-location entry point (answered by Android's own location service).
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
