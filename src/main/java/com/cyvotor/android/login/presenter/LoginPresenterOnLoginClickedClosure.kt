/*
 * Holds a user name and password and, when invoked, returns the login request observable for them.
 */
package com.cyvotor.android.login.presenter

import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.Login
import rx.Observable

internal class LoginPresenterOnLoginClickedClosure(private val userName: String?, private val password: String?): () -> Observable<ApiResponse<Login>> {

    override operator fun invoke(): Observable<ApiResponse<Login>> {
        // A null credential throws here before any request starts.
        return FuelCycleApi.endpoints.login(userName!!, password!!)
    }
}
