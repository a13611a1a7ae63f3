/*
 * Wraps the finalize step of a comment video upload as a no-argument function returning an
 * Observable, so it can be passed wherever a () -> Observable is expected.
 */
package com.cyvotor.android.comments.presenter

import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.PrepareVideoUpload
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import rx.Observable

/**
 * Finalizes a video uploaded to AWS for a comment (see [FinalizeVideoUploadRequest]).
 */
class UploadVideoCommentRequest(private val action: PrepareVideoUploadAction,
                                private val upload: PrepareVideoUpload,
                                private val isSuccessful: Ref.BooleanRef) : () -> Observable<ApiResponse<Any>> {

    override fun invoke(): Observable<ApiResponse<Any>> {
        // The flag is read only when invoke runs, so each call hands FinalizeVideoUploadRequest
        // the value it holds at that moment, wrapped in a new AtomicReference.
        return FinalizeVideoUploadRequest(action, upload, AtomicReference(isSuccessful.element)).invoke()
    }
}
