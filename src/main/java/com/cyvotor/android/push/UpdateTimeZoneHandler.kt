/*
 * Singleton RxJava Action1 that accepts an ApiResponse of any payload type and returns without
 * using it.
 */
package com.cyvotor.android.push

import com.cyvotor.android.api.model.ApiResponse

import rx.functions.Action1

internal object UpdateTimeZoneHandler : Action1<ApiResponse<*>> {

    override fun call(apiResponse: ApiResponse<*>) {
        return
    }

}
