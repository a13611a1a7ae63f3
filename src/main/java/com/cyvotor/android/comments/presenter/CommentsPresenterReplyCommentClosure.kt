/*
 * Defers a reply-comment request until invoked. On each call it reads the current contents of the
 * shared holders and sends them to replyComment with the parent comment id. An empty holder throws
 * NullPointerException from its !! when invoke runs.
 */
package com.cyvotor.android.comments.presenter

import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.CommentPost
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import okhttp3.RequestBody
import rx.Observable

/**
 * Post a reply comment call.
 */
class CommentsPresenterReplyCommentClosure(
        private val contentIdBody: AtomicReference<RequestBody?>,
        private val parentCommentIdBody: RequestBody,
        private val messageBody: AtomicReference<RequestBody?>,
        private val countBody: AtomicReference<RequestBody?>,
        private val titleBody: AtomicReference<RequestBody?>,
        private val descriptionBody: AtomicReference<RequestBody?>,
        private val isPrivate: AtomicReference<Boolean?>
) : () -> Observable<ApiResponse<CommentPost>> {
    /**
     * Only parentCommentIdBody is a plain value fixed at construction. isPrivate is unboxed from
     * its holder on each call, and the attachment list passed is always empty.
     */
    override fun invoke(): Observable<ApiResponse<CommentPost>> {
        return FuelCycleApi.endpoints.replyComment(
                contentIdBody.get()!!,
                parentCommentIdBody,
                messageBody.get()!!,
                countBody.get()!!,
                titleBody.get()!!,
                descriptionBody.get()!!,
                isPrivate.get()!!,
                ArrayList()
        )
    }
}
