/*
 * Stand-in for com.google.android.gms.location.FusedLocationProviderApi (Google Play services),
 * used because Google Play services cannot run here. Answers from Android's own
 * android.location.LocationManager: the last location is the newest last-known fix of the enabled
 * providers; updates come from GPS (high accuracy asked) or the network provider (else), falling
 * back to the other one when the first is off, on the main looper.
 */
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    @SuppressWarnings("MissingPermission")
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager locationManager = client.getLocationManager();
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    @SuppressWarnings("MissingPermission")
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       final LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager locationManager = client.getLocationManager();
        android.location.LocationListener platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        client.getLocationUpdates().put(listener, platformListener);
        // Every priority other than high accuracy is treated alike here (network provider first),
        // whereas the fused provider tells balanced, low-power and no-power requests apart.
        String provider = chooseProvider(locationManager,
                request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Updates always arrive on the main looper here, whereas the library delivers them on the
        // looper of the calling thread.
        locationManager.requestLocationUpdates(provider, request.getInterval(), 0f, platformListener,
                Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Map<LocationListener, android.location.LocationListener> updates = client.getLocationUpdates();
        android.location.LocationListener platformListener = updates.remove(listener);
        if (platformListener != null) {
            client.getLocationManager().removeUpdates(platformListener);
        }
    }

    private static String chooseProvider(LocationManager locationManager, boolean highAccuracy) {
        String[] order = highAccuracy
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
        List<String> all = locationManager.getAllProviders();
        for (String provider : order) {
            if (all.contains(provider) && locationManager.isProviderEnabled(provider)) {
                return provider;
            }
        }
        for (String provider : order) {
            if (all.contains(provider)) {
                return provider;
            }
        }
        return LocationManager.PASSIVE_PROVIDER;
    }
}
