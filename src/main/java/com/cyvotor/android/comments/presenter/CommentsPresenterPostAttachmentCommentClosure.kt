/*
 * Wraps a comment-with-attachments post as a no-argument function that returns the API's
 * Observable. The request parts live in shared AtomicReference holders that the caller fills in.
 * They are read only when invoke runs, so they must be set by then. Each get() is forced non-null
 * with !!, so a holder that is still empty throws NullPointerException at call time rather than at
 * construction.
 */
package com.cyvotor.android.comments.presenter

import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.CommentPost
import com.cyvotor.android.helper.AttachmentsHelper
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import okhttp3.RequestBody
import rx.Observable

/**
 * Keeping the holders rather than their values means each invoke sends whatever they contain at
 * that moment.
 */
class CommentsPresenterPostAttachmentCommentClosure(
        private val activityIdBody: AtomicReference<RequestBody?>,
        private val attachmentIdBody: AtomicReference<RequestBody?>,
        private val messageBody: AtomicReference<RequestBody?>,
        private val countBody: AtomicReference<RequestBody?>,
        private val titleBody: AtomicReference<RequestBody?>,
        private val descriptionBody: AtomicReference<RequestBody?>,
        private val files: AtomicReference<ArrayList<File>?>
) : () -> Observable<ApiResponse<CommentPost>> {
    override fun invoke(): Observable<ApiResponse<CommentPost>> {
        // The file list is turned into multipart parts and copied into a fresh ArrayList on every
        // call.
        return FuelCycleApi.endpoints.postAttachmentComment(activityIdBody.get()!!,
                attachmentIdBody.get()!!,
                messageBody.get()!!,
                countBody.get()!!,
                titleBody.get()!!,
                descriptionBody.get()!!,
                ArrayList(AttachmentsHelper.convertFilesToMultiParts(files.get()!!))
        )
    }
}
