/*
 * Wraps the finalize-video-upload API call as a no-argument function. Each call first posts a full
 * progress event, then advances the shared upload index held by the owning UploadVideosState.
 */
package com.cyvotor.android.comments.presenter

import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.PrepareVideoUpload
import com.cyvotor.android.events.UploadFileEvent
import com.cyvotor.android.helper.BusProvider
import java.util.concurrent.atomic.AtomicReference
import rx.Observable

class FinalizeVideoUploadRequest(
        private val owner: UploadVideosState,
        private val upload: PrepareVideoUpload,
        private val isUploaded: AtomicReference<Boolean?>
) : () -> Observable<ApiResponse<Any>> {
    override fun invoke(): Observable<ApiResponse<Any>> {
        // Both the count and the position are offset by totalFiles; e.g. 2 files, totalFiles 3 and
        // index 0 post (5, 3, 100).
        BusProvider.post(UploadFileEvent(owner.files.size + owner.totalFiles, owner.index.get()!! + owner.totalFiles, 100))
        owner.index.set(owner.index.get()!! + 1)
        return FuelCycleApi.endpoints.finalizeVideoUpload(
                upload.uploadedFile?.id.toString(),
                isUploaded.get()!!
        )
    }
}
