package com.cyvotor.android.activity.presenter

import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.PrepareVideoUpload
import com.cyvotor.android.events.UploadFileEvent
import com.cyvotor.android.helper.AttachmentsHelper
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.RequestBodyHelper
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import rx.functions.Action1

/**
 * Observable Subscriber when uploading videos to the AWS service. Uses the response of the preparer to build
 * a multipart file that is then sent to the AWS Endpoint, and afterwards finalizes the upload with the result.
 *
 * @param presenter Reference to the caller.
 * @param files List of the posted files.
 * @param totalFiles This value is used to know the total amount of files that shall be uploaded.
 * @param index Index of the file being uploaded; it is advanced when the upload is finalized. Posting finishes
 * when the last video is finalized.
 */
internal class UploadVideoHandler(
    private val presenter: NewPostActivityPresenter,
    private val files: List<File>,
    private val totalFiles: Int,
    private val index: AtomicReference<Int?>
) : Action1<PrepareVideoUpload> {
    /**
     * Runs once per video. The prepare response carries the bucket, policy and signature fields
     * for a direct form upload.
     */
    override fun call(upload: PrepareVideoUpload) {
        Logger.i(presenter.TAG, String.format("error: %s", upload.error))
        var isSuccessful = false
        // execute() blocks, so this must run off the main thread. Progress counts videos after the
        // totalFiles already sent: with 2 videos after 3 files, index 1 is position 4 of 5,
        // zero-based.
        val response = FuelCycleApi.awsEndpoints.uploadVideoToAWS(upload.bucket!!,
            RequestBodyHelper.constructResponseBodyParameter("201"),
            RequestBodyHelper.constructResponseBodyParameter(upload.s3AccessKey!!),
            RequestBodyHelper.constructResponseBodyParameter(upload.acl!!),
            RequestBodyHelper.constructResponseBodyParameter(upload.key!!),
            RequestBodyHelper.constructResponseBodyParameter(upload.policy!!),
            RequestBodyHelper.constructResponseBodyParameter(upload.signature!!),
            RequestBodyHelper.constructResponseBodyParameter("video/mp4"),
            AttachmentsHelper.convertFileToMultiPartWithFileIndex((files.size + totalFiles),
                (index.get()!! + totalFiles), files[index.get()!!], "file")).execute()
        isSuccessful = response.isSuccessful
        Logger.i(presenter.TAG, String.format("isSuccessful %s", isSuccessful))
        // Read before the shared index is advanced below.
        val isLastVideo = index.get()!! == files.size - 1

        FuelCycleApi.run {
            // Reports this video at 100 percent before the index moves on.
            BusProvider.post(UploadFileEvent((files.size + totalFiles), (index.get()!!
                    + totalFiles), 100))
            // The shared index moves on even when the upload failed; the failure goes to
            // finalizeVideoUpload instead.
            index.set(index.get()!! + 1)
            FuelCycleApi.endpoints.finalizeVideoUpload(upload.uploadedFile?.id.toString(), isSuccessful)

        }.subscribe({
            Logger.i(presenter.TAG, String.format("Finalized: %s", it.error))
            // Only the last video's finalize finishes the post, with every file counted in
            // attachmentCount.
            if (isLastVideo) {
                presenter.userContent.attachmentCount = files.size + totalFiles
                presenter.finishedPosting(presenter.userContent)
            }
        }, Throwable::printStackTrace)
    }
}
