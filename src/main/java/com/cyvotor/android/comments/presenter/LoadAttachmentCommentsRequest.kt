/*
 * Deferred request that asks the API for the comments on the attachment id given at construction.
 * No endpoint is called until invoke runs, and each call builds a new observable.
 */
package com.cyvotor.android.comments.presenter

import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.CommentsListBean
import rx.Observable

internal class LoadAttachmentCommentsRequest(private val attachmentId: String) : () -> Observable<ApiResponse<CommentsListBean>> {

    override fun invoke(): Observable<ApiResponse<CommentsListBean>> {
        return FuelCycleApi.endpoints.getContentAttachmentComments(attachmentId)
    }

}
