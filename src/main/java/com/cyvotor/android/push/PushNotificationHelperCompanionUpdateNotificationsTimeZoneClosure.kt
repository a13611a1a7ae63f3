/*
 * A no-argument function object that calls the updateTimeZone endpoint with DateHelper's time zone
 * and returns that call's Observable.
 */
package com.cyvotor.android.push

import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.helper.DateHelper

import rx.Observable

internal object PushNotificationHelperCompanionUpdateNotificationsTimeZoneClosure : () -> Observable<ApiResponse<Any>> {

    override fun invoke() = FuelCycleApi.endpoints.updateTimeZone(DateHelper.getTimeZone())

}
