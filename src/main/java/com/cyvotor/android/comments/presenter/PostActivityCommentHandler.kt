/*
 * Handles the server's reply to a newly posted comment by storing the returned comment in a holder
 * it shares with the caller. It then chains one upload per non-video attachment with concatWith,
 * so the uploads run in sequence. When that chain completes on the main thread, video files go to
 * the presenter, or the comment is fetched again and shown, or the loading state is cleared if the
 * reply flagged an error. A comment with no attachments is shown right after the chain is
 * subscribed.
 */
package com.cyvotor.android.comments.presenter

import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.Comment
import com.cyvotor.android.api.model.CommentPost
import com.cyvotor.android.api.model.UploadApiResponse
import com.cyvotor.android.events.UploadFileEvent
import com.cyvotor.android.helper.AttachmentsHelper
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.RequestBodyHelper
import java.io.File
import kotlin.jvm.internal.Ref
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

internal class PostActivityCommentHandler(val presenter: CommentsPresenter,
                                 val comment: Ref.ObjectRef<Comment?>,
                                 val nonVideoFiles: Ref.ObjectRef<ArrayList<File>>,
                                 val files: Ref.ObjectRef<ArrayList<File>>) : Action1<ApiResponse<CommentPost>> {

    override fun call(commentResponse: ApiResponse<CommentPost>) {
        // Every later step reads the comment from this holder, and a reply without data leaves it
        // null.
        comment.element = commentResponse.data?.comment

        // Upload the non-video attachments one after another
        var concatObs = Observable.empty<UploadApiResponse>()
        // The sequence is lazy, so map runs during forEach, in list order. For two non-video files
        // out of three in total, the parts are built with (3, 0) and then (3, 1).
        var index = 0
        nonVideoFiles.element.asSequence().map { nonVideoFile ->
            val commentContentId = comment.element?.id.toString()
            val commentRequestBody = RequestBodyHelper.constructResponseBodyParameter(commentContentId)
            val fileClassRequestBody = RequestBodyHelper.constructResponseBodyParameter("Comment")
            // The total passed here is the size of the full file list, including videos, not just
            // the non-video files.
            val file = AttachmentsHelper.convertFileToMultiPartWithFileIndex(files.element.size, index, nonVideoFile, "file")
            index++

            FuelCycleApi.endpoints
                    .uploadFile(fileClassRequestBody, commentRequestBody, file)
        }.forEach({ upload ->
            concatObs = concatObs.concatWith(upload)
        })

        // doOnCompleted runs only after every upload succeeds, and an upload error skips it. With
        // no non-video files the empty chain completes at once.
        concatObs.observeOn(AndroidSchedulers.mainThread()).doOnCompleted {
            Logger.i(presenter.TAG, String.format("Post comments Error Message: %s", commentResponse.error))
            if (!commentResponse.error) {
                val videoFiles = AttachmentsHelper.getVideoFiles(files.element)
                if (videoFiles.isNotEmpty()) {
                    // The non-video count is passed on with the video list and the comment id.
                    presenter.uploadVideosIfNeeded(comment.element!!.id.toString(), videoFiles, nonVideoFiles.element.size)
                } else if (nonVideoFiles.element.isNotEmpty()) {

                    // Once the non-video uploads finish and there are no videos, the comment is
                    // fetched again by id and passed to onPostComment.
                    FuelCycleApi.run { FuelCycleApi.endpoints.getContentComment(comment.element?.id.toString()) }
                            .subscribe(Action1 { response ->
                                val fetchedComment = response.data?.comment!!
                                presenter.onPostComment(fetchedComment, false)
                                Logger.i(presenter.TAG, "Get content comment")
                            }, Action1 { error -> error.printStackTrace() })
                    // With three files in total, the event carries 3, 2 and 100.
                    BusProvider.post(UploadFileEvent(files.element.size, files.element.size - 1, 100))
                }
            } else {
                // A reply flagged as an error only hides the posting indicator.
                presenter.onShowLoadingPostingComment(false)
            }
        }
                .subscribe(Action1 { },
                        Action1 { throwable: Throwable? ->
                            Logger.i(presenter.TAG, "Last Error")
                            // The error callback moves UI work onto the activity's UI thread,
                            // where it hides the loading state and re-enables the comments button.
                            presenter.mView.baseActivity.runOnUiThread({
                                presenter.onShowLoadingPostingComment(false)
                                presenter.mView.setEnableCommentsButton(true)
                                RuntimeException()
                            })
                        })

        // Without any attachments the posted comment is shown right away
        val videoFiles = AttachmentsHelper.getVideoFiles(files.element)
        // This runs right after subscribing, not after the uploads. If the reply had no comment,
        // the !! throws.
        if (nonVideoFiles.element.isEmpty() && videoFiles.isEmpty()) {
            presenter.onPostComment(comment.element!!, false)
        }
    }
}
