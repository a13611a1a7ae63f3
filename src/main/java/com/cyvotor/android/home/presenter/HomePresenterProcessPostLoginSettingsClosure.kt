/*
 * Defers the post-login request, which carries the app's screen width and height, until a caller
 * invokes this function.
 */
package com.cyvotor.android.home.presenter

import com.cyvotor.android.FCApp
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.PostLogin
import rx.Observable

internal object HomePresenterProcessPostLoginSettingsClosure: Function0<Observable<ApiResponse<PostLogin>>> {
    override fun invoke(): Observable<ApiResponse<PostLogin>> {
        // Both dimensions must be set before invoke, or the !! assertions throw.
        return FuelCycleApi.endpoints.postLogin(FCApp.screenWidth!!, FCApp.screenHeight!!)
    }
}
