/*
 * When invoked, builds the pre-auth request from a device id, an email and an optional community
 * id.
 */
package com.cyvotor.android.login.presenter

import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.CommunitiesWrapper
import java.util.concurrent.atomic.AtomicReference
import rx.Observable

internal class LoginPresenterSendAuthEmailClosure(private val deviceId: AtomicReference<String?>, private val email: AtomicReference<String?>, private val communityId: Int?): () -> Observable<ApiResponse<CommunitiesWrapper>> {
    override fun invoke(): Observable<ApiResponse<CommunitiesWrapper>> {
        // The references are read at invoke time, so later updates are seen. Either one holding
        // null throws. A null community id is passed as null.
        return FuelCycleApi.endpoints.generatePreAuth(deviceId.get()!!, email.get()!!, communityId?.toString())
    }
}
