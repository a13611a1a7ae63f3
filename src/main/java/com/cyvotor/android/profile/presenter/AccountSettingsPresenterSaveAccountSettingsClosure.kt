/*
 * A deferred save of account settings that reads the shared field map only when invoked. Whoever
 * sets the reference can change the map up to that point.
 */
package com.cyvotor.android.profile.presenter

import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.AccountSettingsBean
import com.cyvotor.android.api.model.ApiResponse
import java.util.concurrent.atomic.AtomicReference
import rx.Observable

internal class AccountSettingsPresenterSaveAccountSettingsClosure(private val map: AtomicReference<HashMap<String, String>?>): () -> Observable<ApiResponse<AccountSettingsBean>> {
    override fun invoke(): Observable<ApiResponse<AccountSettingsBean>> {
        // The map must be set before invoke, or the non-null assertion throws.
        return FuelCycleApi.endpoints.saveUserAccount(map.get()!!)
    }
}
