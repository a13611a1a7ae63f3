/*
 * Handles the response to a posted reply. It stores the returned comment, uploads the non-video
 * files in one serial chain tagged with the comment id, and on completion either passes the video
 * files to the presenter, refetches the comment, or just ends commenting mode. nonVideoFiles and
 * files are dereferenced with !!, so both must be set before call runs.
 */
package com.cyvotor.android.comments.presenter

import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.Comment
import com.cyvotor.android.api.model.CommentPost
import com.cyvotor.android.api.model.CommentWrapper
import com.cyvotor.android.api.model.UploadApiResponse
import com.cyvotor.android.events.UploadFileEvent
import com.cyvotor.android.helper.AttachmentsHelper
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.RequestBodyHelper
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class ReplyCommentHandler(
        val presenter: CommentsPresenter,
        val comment: AtomicReference<Comment?>,
        val nonVideoFiles: AtomicReference<ArrayList<File>?>,
        val files: AtomicReference<ArrayList<File>?>
) : Action1<ApiResponse<CommentPost>> {
    override fun call(t: ApiResponse<CommentPost>) {
        val commentPost = t.data
        // The upload requests and later steps read the id from this reference; if it is null, the
        // id sent is the string "null".
        comment.set(commentPost?.comment)
        // Upload images if needed
        var concatObs: Observable<UploadApiResponse> = Observable.empty()
        // Counts positions among the non-video files, while the total passed is files.size; e.g. 3
        // files with 2 images give indices 0 and 1 of 3.
        var index = 0
        nonVideoFiles.get()!!.asSequence()
                .map {
                    val commentIdRequestBody = RequestBodyHelper.constructResponseBodyParameter(comment.get()?.id.toString())
                    val fileClassRequestBody = RequestBodyHelper.constructResponseBodyParameter("Comment")
                    val file = AttachmentsHelper.convertFileToMultiPartWithFileIndex(files.get()!!.size, index, it, "file")
                    index++
                    FuelCycleApi.endpoints.uploadFile(
                            fileClassRequestBody,
                            commentIdRequestBody,
                            file
                    )
                }
                .forEach { f -> concatObs = concatObs.concatWith(f) }
        concatObs
                .observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted {
                    Logger.i(presenter.TAG, String.format("Post comments Error Message: %s", t.error))
                    if (!t.error) {
                        val videoFiles = AttachmentsHelper.getVideoFiles(files.get()!!)
                        if (videoFiles.isNotEmpty()) {
                            // The number of non-video files already uploaded is passed along with
                            // the video list.
                            presenter.uploadVideosIfNeeded(comment.get()!!.id.toString(), videoFiles, nonVideoFiles.get()!!.size)
                        } else if (nonVideoFiles.get()!!.isNotEmpty()) {
                            FuelCycleApi.run {
                                // With images only, the comment is fetched again by id, and that
                                // copy is handed to onPostComment.
                                FuelCycleApi.endpoints.getContentComment(comment.get()?.id.toString())
                            }
                                    .subscribe({ result: ApiResponse<CommentWrapper> ->
                                        presenter.onPostComment(result.data?.comment!!, false)
                                        presenter.toggleCommentingMode(false)
                                        Logger.i(presenter.TAG, "Get content comment")
                                    }, Throwable::printStackTrace)
                            // Final progress event at the last position; e.g. 3 files give (3, 2,
                            // 100). The return skips the toggle below, which the fetch callback
                            // does instead.
                            BusProvider.post(UploadFileEvent(files.get()!!.size, files.get()!!.size - 1, 100))
                            return@doOnCompleted
                        }
                    } else {
                        // An error response hides the loading state, and commenting mode is still
                        // turned off below.
                        presenter.onShowLoadingPostingComment(false)
                    }
                    presenter.toggleCommentingMode(false)
                }
                .subscribe({ Logger.i(presenter.TAG, "Uploading Image For Reply Comment") }, {
                    // A failed upload hides loading and re-enables the comments button but leaves
                    // commenting mode on.
                    presenter.onShowLoadingPostingComment(false)
                    presenter.mView.setEnableCommentsButton(true)
                })

        val videoFiles = AttachmentsHelper.getVideoFiles(files.get()!!)
        // A reply without attachments is shown directly from the response comment, with no
        // refetch.
        if (nonVideoFiles.get()!!.isEmpty() && videoFiles.isEmpty()) {
            presenter.onPostComment(comment.get()!!, false)
            presenter.toggleCommentingMode(false)
        }
    }
}
