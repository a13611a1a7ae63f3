/*
 * Function object that returns the shared delete-comment request, reading it from the
 * AtomicReference at each call.
 */
package com.cyvotor.android.comments.presenter

import com.cyvotor.android.api.model.ApiResponse

import rx.Observable

import java.util.concurrent.atomic.AtomicReference

internal class CommentsAdapterPresenterDeleteCommentClosure(private val request: AtomicReference<Observable<ApiResponse<Any>>?>) : () -> Observable<ApiResponse<Any>> {
    /**
     * Throws NullPointerException if the reference is still null when invoked.
     */
    override fun invoke() = request.get()!!
}
