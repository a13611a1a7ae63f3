/*
 * Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services), used because
 * Google Play services cannot run here. The stand-in GoogleApiClient always connects, so no
 * ConnectionResult is ever made; the type exists for the app's onConnectionFailed override.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    private ConnectionResult() {
    }
}
