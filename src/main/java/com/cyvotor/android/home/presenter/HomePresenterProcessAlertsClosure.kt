/*
 * Wraps the alerts request in a no-argument function, so the request Observable is only obtained
 * when a caller invokes it.
 */
package com.cyvotor.android.home.presenter

import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.Alert
import com.cyvotor.android.api.model.ApiResponse
import rx.Observable

internal object HomePresenterProcessAlertsClosure: Function0<Observable<ApiResponse<Alert>>> {
    override fun invoke(): Observable<ApiResponse<Alert>> {
        return FuelCycleApi.endpoints.getAlerts()
    }
}
