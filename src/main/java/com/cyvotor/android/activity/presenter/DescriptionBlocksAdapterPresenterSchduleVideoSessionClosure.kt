/*
 * Wraps the call that schedules a video session as a function object, so the request is built only
 * when invoked, passing the session's id and the content id as the activity id.
 */
package com.cyvotor.android.activity.presenter

import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.AvailableDateTime
import rx.Observable

internal class DescriptionBlocksAdapterPresenterSchduleVideoSessionClosure(private val sessionTime: AvailableDateTime,
                               private val contentId: String) : () -> Observable<ApiResponse<Any>> {


    override fun invoke(): Observable<ApiResponse<Any>> {
        return FuelCycleApi.endpoints.scheduleVideoSession(sessionId = sessionTime.id!!, activityId = contentId)
    }

}
