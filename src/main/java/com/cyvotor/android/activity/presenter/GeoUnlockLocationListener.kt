/*
 * Takes one device location, then after a short delay sends a manual geo check-in for the
 * presenter's forum activity and shows the outcome on the view. On the first fix it removes the
 * listeners registered under the presenter's class and disconnects LocationManager. It then posts
 * a 500 ms delayed task on a Handler. A successful check-in shows the unlocked message,
 * reprocesses the stored activity response, posts a GeoUnlockEvent and logs analytics; a failed
 * one shows the cannot-unlock content.
 */
package com.cyvotor.android.activity.presenter

import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.os.Handler
import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.GeoLocationCheckInContentType
import com.cyvotor.android.api.model.GeoLocationCheckInType
import com.cyvotor.android.events.GeoUnlockEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.LocationManager
import com.cyvotor.android.helper.MyPreferences

class GeoUnlockLocationListener(val presenter: MemberForumPresenter) : LocationListener {

    override fun onLocationChanged(location: Location) {
        // Only one location is needed, so stop listening and disconnect
        LocationManager.getInstance(presenter.mView.baseActivity).removeListeners(presenter.javaClass)
        LocationManager.getInstance(presenter.mView.baseActivity).disconnect()
        Handler().postDelayed({
            presenter.apply {
                MyPreferences.getLat()
                MyPreferences.getLong()

                FuelCycleApi.run {
                    // The check-in uses the coordinates of the location just received, and sends
                    // the enum names in lowercase.
                    FuelCycleApi.endpoints.checkIn(location.latitude, location.longitude, memberForumActivityId, GeoLocationCheckInType.MANUAL.toString().toLowerCase(), GeoLocationCheckInContentType.MODULE.toString().toLowerCase())
                }
                        .subscribe({ response ->
                            mView.setShowLoading(false)
                            // A null data or checkinResult makes the `!!` throw instead of
                            // yielding false.
                            val isSuccessfulCheckIn = response.data?.checkinResult!!
                            if (isSuccessfulCheckIn) {
                                mView.setShowGeoUnLockedMessageLayout(true)
                                // This needs activityApiResponse to be loaded before the location
                                // arrives.
                                processActivityApiResponse(activityApiResponse!!)

                                BusProvider.post(GeoUnlockEvent(memberForumActivityId))
                                FCApp.analyticsManager?.logEvent(
                                        EventDetails(EventName.UNLOCKED_GEO_LOCATION_ACTIVITY)
                                                .withProperties(EventProperty.getGeoUnlockedProperties(true)))
                            } else {
                                mView.setShowCannotGeoLockContent(true)
                            }

                            // The unlock button stays visible only after a failed check-in, so a
                            // false result leaves it shown.
                            mView.setShowUnlockGeoContentButton(!isSuccessfulCheckIn)
                        }, GeoCheckInErrorHandler)
            }
        }, 500)
    }

    /**
     * Provider and status changes are ignored; only a location update triggers the check-in.
     */
    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
    }

    override fun onProviderEnabled(provider: String) {
    }

    override fun onProviderDisabled(provider: String) {
    }
}
