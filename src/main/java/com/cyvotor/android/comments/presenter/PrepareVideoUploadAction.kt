/*
 * Uploads one video file from a shared list to AWS for a comment, then finalizes the upload and
 * reloads the comment. The shared index picks which file in the list is sent. The upload's success
 * flag goes to UploadVideoCommentRequest along with this object, which serves as the
 * UploadVideosState. When that request completes, the comment is fetched again by commentId and
 * passed to the presenter. Errors in either follow-up request are only printed.
 */
package com.cyvotor.android.comments.presenter

import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.CommentWrapper
import com.cyvotor.android.api.model.PrepareVideoUpload
import com.cyvotor.android.helper.AttachmentsHelper
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.RequestBodyHelper
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import rx.functions.Action1

/**
 * Through UploadVideosState, the files, totalFiles and index are exposed to
 * UploadVideoCommentRequest.
 */
class PrepareVideoUploadAction(private val presenter: CommentsPresenter, override val files: List<File>, override val totalFiles: Int, override val index: AtomicReference<Int?>, private val commentId: String) : Action1<PrepareVideoUpload>, UploadVideosState {

    override fun call(prepareAttachment: PrepareVideoUpload) {
        Logger.i(presenter.TAG, String.format("error: %s", prepareAttachment.error))
        // A mutable holder, so the upload result can be handed to the finalize request.
        val isSuccessful = Ref.BooleanRef()

        // Every `!!` on the prepare response throws before any upload if that field is null.
        // execute() blocks the calling thread. The multipart part gets a position of totalFiles
        // plus the index, out of a total of files.size plus totalFiles. For example, with 2
        // earlier files, 3 videos and index 1, the position is 3 of 5.
        val call = FuelCycleApi.awsEndpoints
                .uploadVideoToAWS(
                        prepareAttachment.bucket!!,
                        RequestBodyHelper.constructResponseBodyParameter("201"),
                        RequestBodyHelper.constructResponseBodyParameter(prepareAttachment.s3AccessKey!!),
                        RequestBodyHelper.constructResponseBodyParameter(prepareAttachment.acl!!),
                        RequestBodyHelper.constructResponseBodyParameter(prepareAttachment.key!!),
                        RequestBodyHelper.constructResponseBodyParameter(prepareAttachment.policy!!),
                        RequestBodyHelper.constructResponseBodyParameter(prepareAttachment.signature!!),
                        RequestBodyHelper.constructResponseBodyParameter("video/mp4"),
                        AttachmentsHelper.convertFileToMultiPartWithFileIndex(files.size + totalFiles, totalFiles + index.get()!!, files[index.get()!!], "file")).execute()
        // The flag is set before the finalize request is built, so that request sees the real
        // outcome even when the upload failed.
        isSuccessful.element = call.isSuccessful
        Logger.i(presenter.TAG, String.format("isSuccessful %s", isSuccessful.element))

        // Finalization runs whether or not the upload succeeded. The success flag is what tells
        // the request the outcome.
        FuelCycleApi
                .run(UploadVideoCommentRequest(this, prepareAttachment, isSuccessful))
                .subscribe(Action1 { response ->
                    Logger.i(presenter.TAG, String.format("Finalized: %s", response.error))
                    // Reload the posted comment so it shows the uploaded video
                    FuelCycleApi
                            .run { FuelCycleApi.endpoints.getContentComment(commentId) }
                            .subscribe(Action1<ApiResponse<CommentWrapper>>
                            { response ->
                                presenter.onPostComment(response.data?.comment!!, false)
                                Logger.i(presenter.TAG, "Get content comment")
                            }) { throwable -> throwable.printStackTrace() }
                }
                ) { throwable -> throwable.printStackTrace() }

    }
}
