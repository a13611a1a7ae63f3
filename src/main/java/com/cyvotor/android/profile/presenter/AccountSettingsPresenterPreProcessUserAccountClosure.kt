/*
 * A stateless function object that returns the API request for the user's account settings on each
 * invoke, without subscribing to it.
 */
package com.cyvotor.android.profile.presenter

import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.AccountSettingsBean
import com.cyvotor.android.api.model.ApiResponse
import rx.Observable

internal object AccountSettingsPresenterPreProcessUserAccountClosure: () -> Observable<ApiResponse<AccountSettingsBean>> {
    override fun invoke(): Observable<ApiResponse<AccountSettingsBean>> {
        return FuelCycleApi.endpoints.getUserAccount()
    }
}
