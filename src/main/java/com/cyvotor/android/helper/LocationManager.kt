/*
 * Finds the device position through a Google Play services client that uses the fused location
 * provider, then passes it to listeners registered by other classes. connect() builds the client
 * lazily through initLocation and connects it. onConnected asks for location permission through
 * RxPermissions. It then either reuses the last known fix, if that fix is under 30 minutes old, or
 * requests high-accuracy updates every 5 seconds. handleLocationUpdate caches the fix, saves it to
 * preferences, stops further updates and notifies every listener. One shared instance comes from
 * getInstance, and disconnect clears the activity and the cached fix.
 */
package com.cyvotor.android.helper

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.location.Location
import android.os.Build
import android.os.Bundle
import com.cyvotor.android.FCApp
import com.cyvotor.android.library.R
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.tbruyelle.rxpermissions.RxPermissions
import java.util.HashMap

class LocationManager(activity: Activity) : GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {
    private var isUpdatingLocation: Boolean = false
    private var mGoogleApiClient: GoogleApiClient? = null
    /**
     * Keyed by Class.name, so each class holds at most one listener and a new registration
     * replaces the old one.
     */
    private val locationListeners = HashMap<String, android.location.LocationListener>()
    private var currentLocation: Location? = null
    /**
     * Rebound by getInstance on every call and nulled by disconnect; onConnected does nothing
     * while it is null.
     */
    private var mActivity: Activity? = activity

    @SuppressLint("MissingPermission")
    override fun onConnected(bundle: Bundle?) {
        Logger.i(TAG, "onConnected")
        Logger.i(TAG, "onConnected")
        if (mActivity != null) {
            // Activity.isDestroyed exists only from API 17, so older devices skip this check.
            // Returning avoids a permission request or dialog on a destroyed activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (mActivity!!.isDestroyed) {
                    return
                }
            }
            val rxPermissions = RxPermissions(mActivity!!)
            rxPermissions.request(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.ACCESS_FINE_LOCATION).subscribe { granted ->
                Logger.i(TAG, String.format("RxPermissions. granted:%s", granted))
                if (granted) {
                    MyPreferences.saveEnabledLocation(true)
                    val lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient)
                    // Fallback age used when there is no last fix: 100,000,000 ms is about 27.8
                    // hours, above the 30-minute limit, so fresh updates are requested.
                    var timeDifference = 100000000L
                    if (lastLocation != null) {
                        timeDifference = System.currentTimeMillis() - lastLocation.time
                    }

                    Logger.i(TAG, String.format("Location time difference: %s", timeDifference))
                    // 30 minutes is 1,800,000 ms. A fix 600,000 ms old is reused as is, while one
                    // 2,000,000 ms old triggers a new request.
                    val thirtyMins = 1000 * 60 * 30
                    if (timeDifference < thirtyMins.toLong()) {
                        handleLocationUpdate(lastLocation)

                    } else {
                        Logger.i(TAG, "Requesting new location update")
                        val UPDATE_INTERVAL = (5 * 1000).toLong()
                        val mLocationRequest = LocationRequest.create()
                        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                        mLocationRequest.interval = UPDATE_INTERVAL
                        // Callbacks arrive at onLocationChanged, and handleLocationUpdate removes
                        // them after the first fix, so this acts as a one-shot request.
                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this)
                    }
                } else {
                    // When permission is denied, the stored location preference is left unchanged
                    // and only this message is shown.
                    val alertDialog = AlertDialog.Builder(mActivity, android.R.style.Theme_Material_Dialog_NoActionBar)
                            .setMessage(FCApp.getApplication()?.getString(R.string.location_is_needed))
                            .setPositiveButton(FCApp.getApplication()?.getString(R.string.ok_txt), null).create()

                    alertDialog.show()
                }
            }
        }
    }

    override fun onConnectionSuspended(cause: Int) {

    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {

    }

    override fun onLocationChanged(location: Location) {
        Logger.i(TAG, "onLocationChanged")
        handleLocationUpdate(location)
    }

    private fun handleLocationUpdate(location: Location) {
        this.currentLocation = location
        // Latitude and longitude are narrowed to Float before being stored.
        MyPreferences.setCoordinate(currentLocation!!.latitude.toFloat(), currentLocation!!.longitude.toFloat())

        Logger.i(TAG, String.format("onConnected. MyApplication: lat,lng= %s, %s ", currentLocation!!.latitude, currentLocation!!.longitude))

        // Also reached from the last-location path, where no updates were requested; removal is
        // attempted only while the client is connected.
        if (mGoogleApiClient != null && mGoogleApiClient!!.isConnected) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this)
        }

        // Every registered listener receives the same Location object.
        for (listener in locationListeners.values) {
            listener.onLocationChanged(location)
        }
    }

    private fun initLocation() {
        Logger.i(TAG, "initLocation")
        val app = FCApp.getApplication()

        // The client is built once; later connect() calls reconnect the existing client instead.
        if (mGoogleApiClient == null) {
            isUpdatingLocation = true
            mGoogleApiClient = GoogleApiClient.Builder(app!!)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build()
            mGoogleApiClient!!.connect()
        }
    }

    /**
     * A listener registered after a fix exists is called at once with the cached location, before
     * it is stored.
     */
    fun listenToLocation(clss: Class<*>, locationListener: android.location.LocationListener) {
        Logger.i(TAG, String.format("listenToLocation. currentLocation=:%s", currentLocation))
        if (currentLocation != null) {
            locationListener.onLocationChanged(currentLocation!!)
        }
        val savedLocationListener = locationListeners[clss.name]
        Logger.i(TAG, String.format("listenToLocation. savedLocationListener=:%s", savedLocationListener))
        if (savedLocationListener == null) {
            locationListeners[clss.name] = locationListener
        } else {
            locationListeners.remove(clss.name)
            locationListeners[clss.name] = locationListener
        }
    }

    fun removeListeners(clss: Class<*>) {
        locationListeners.remove(clss.name)
    }

    fun connect() {
        if (mGoogleApiClient == null) {
            initLocation()
        } else {
            mGoogleApiClient!!.connect()
        }
    }

    /**
     * Afterward getCurrentLocation returns null until the next fix. Nothing is cleared if the
     * client was never built.
     */
    fun disconnect() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient!!.disconnect()
            mActivity = null
            currentLocation = null
        }
    }

    companion object {
        private val TAG = LocationManager::class.java.simpleName
        private var INSTANCE: LocationManager? = null
        var loggedLocationNotSupported = false

        /**
         * The same instance is reused, but its activity is replaced each time, so permission
         * prompts and dialogs use the latest caller.
         */
        fun getInstance(activity: Activity): LocationManager {
            if (INSTANCE == null) {
                INSTANCE = LocationManager(activity)
            }
            INSTANCE!!.mActivity = activity

            return INSTANCE!!
        }

        /**
         * Null when no instance exists yet or no fix has arrived since the last disconnect.
         */
        fun getCurrentLocation(): Location? {
            return INSTANCE?.currentLocation
        }
    }
}
