/*
 * Stateless singleton that returns a new pre-login request observable each time it is invoked, so
 * the call can be passed as a value.
 */
package com.cyvotor.android.login.presenter

import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.PreLogin
import rx.Observable

internal object LoginPresenterPreLoginClosure: () -> Observable<ApiResponse<PreLogin>> {
    override fun invoke(): Observable<ApiResponse<PreLogin>> {
        return FuelCycleApi.endpoints.preLogin()
    }
}
