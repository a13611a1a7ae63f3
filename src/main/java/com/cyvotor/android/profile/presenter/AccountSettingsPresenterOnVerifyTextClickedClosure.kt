/*
 * A deferred call that asks the API to send a verification code. It reads the shared country code
 * and phone only when invoked.
 */
package com.cyvotor.android.profile.presenter

import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.ApiResponse
import java.util.concurrent.atomic.AtomicReference
import rx.Observable

internal class AccountSettingsPresenterOnVerifyTextClickedClosure(
        private val countryCode: AtomicReference<String?>,
        private val phone: AtomicReference<String?>): () -> Observable<ApiResponse<Any>> {

    override fun invoke(): Observable<ApiResponse<Any>> {
        // phone must be set before invoke, or the non-null assertion throws; countryCode may be
        // null.
        return FuelCycleApi.endpoints.sendVerificationCode(countryCode.get(), phone.get()!!)
    }
}
