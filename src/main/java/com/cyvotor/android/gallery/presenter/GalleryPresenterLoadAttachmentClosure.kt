/*
 * Function object that captures one attachment ID and, when invoked, yields the API request that
 * fetches that attachment.
 */
package com.cyvotor.android.gallery.presenter

import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.AttachmentApiResponse
import rx.Observable

internal class GalleryPresenterLoadAttachmentClosure(
        private val attachmentId: String
) : () -> Observable<ApiResponse<AttachmentApiResponse>> {

    override fun invoke(): Observable<ApiResponse<AttachmentApiResponse>> {
         // This method only returns the observable; subscribing to it is left to the caller.
         return FuelCycleApi.endpoints.getActivityAttachment(attachmentId)
    }
}
