package com.cyvotor.android.activity.presenter

import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.PrepareVideoUpload
import java.io.File
import rx.Observable

/**
 * Asks the service to prepare a video upload of the given file for the activity.
 * The response carries the information used to upload the video to AWS.
 *
 * @param activityId The activity id the content is linked to.
 */
internal class NewPostActivityPresenterUploadVideosIfNeededClosure(private val activityId: String) : (File) -> Observable<PrepareVideoUpload> {
    override fun invoke(it: File): Observable<PrepareVideoUpload> {
        return FuelCycleApi.endpoints.prepareVideoUpload("Content", activityId,
                it.name, it.length())
    }
}
