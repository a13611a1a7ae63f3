/*
 * Deferred edit request that returns whatever observable the shared holder contains when it is
 * invoked, not when it was constructed.
 */
package com.cyvotor.android.comments.presenter

import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.CommentPost
import kotlin.jvm.internal.Ref
import rx.Observable

internal class EditCommentRequest(private val obs: Ref.ObjectRef<Observable<ApiResponse<CommentPost>>>) : () -> Observable<ApiResponse<CommentPost>> {

    override fun invoke(): Observable<ApiResponse<CommentPost>> {
        return obs.element
    }

}
