/*
 * Function object that captures an attachment ID and a rating and, when invoked, yields the API
 * request that rates that attachment.
 */
package com.cyvotor.android.gallery.presenter

import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.RatingCount
import rx.Observable

internal class GalleryPresenterOnRatingClickedClosure(
        private val attachmentId: String,
        private val rating: Int
) : () -> Observable<ApiResponse<RatingCount>> {

    override fun invoke(): Observable<ApiResponse<RatingCount>> {
        // The rating is passed through unchanged, with no range check in this class, and nothing
        // subscribes here.
        return FuelCycleApi.endpoints.rateAttachment(attachmentId, rating)
    }
}
