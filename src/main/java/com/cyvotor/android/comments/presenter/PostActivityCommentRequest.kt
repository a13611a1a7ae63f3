package com.cyvotor.android.comments.presenter

import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.CommentPost
import kotlin.jvm.internal.Ref
import okhttp3.RequestBody
import rx.Observable

/**
 * Post comment request with parameters to the server
 */
internal class PostActivityCommentRequest(private val contentIdBody: Ref.ObjectRef<RequestBody>,
                                 private val messageBody: Ref.ObjectRef<RequestBody>,
                                 private val countBody: Ref.ObjectRef<RequestBody>,
                                 private val titleBody: Ref.ObjectRef<RequestBody>,
                                 private val descriptionBody: Ref.ObjectRef<RequestBody>,
                                 private val isPrivate: Ref.BooleanRef) : () -> Observable<ApiResponse<CommentPost>> {

    /**
     * Each holder is read at invocation, so values set after construction are sent. The last
     * argument is always a new empty list.
     */
    override fun invoke(): Observable<ApiResponse<CommentPost>> {
        return FuelCycleApi.endpoints
                .postComment(contentIdBody.element, messageBody.element,
                        countBody.element, titleBody.element, descriptionBody.element,
                        isPrivate.element, ArrayList())
    }

}
