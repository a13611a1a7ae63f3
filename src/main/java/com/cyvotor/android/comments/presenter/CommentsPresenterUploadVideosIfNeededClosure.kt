/*
 * Maps a file to a request that prepares a video upload for one comment. It sends the type
 * "Comment", the comment id, the file's name and its size.
 */
package com.cyvotor.android.comments.presenter

import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.PrepareVideoUpload
import java.io.File
import rx.Observable

class CommentsPresenterUploadVideosIfNeededClosure(
        private val commentId: String
) : (File) -> Observable<PrepareVideoUpload> {
    /**
     * File.length() gives the size in bytes and returns 0 if the file does not exist.
     */
    override fun invoke(it: File): Observable<PrepareVideoUpload> {
        FuelCycleApi.endpoints
        return FuelCycleApi.endpoints.prepareVideoUpload(
                "Comment",
                commentId,
                it.name,
                it.length()
        )
    }
}
