/*
 * Handles the confirm button of a flag-comment dialog. It hides the keyboard, chooses the flag
 * endpoint by whether the presenter has an attachment, and logs an analytics event. It then
 * subscribes to the request and, on a non-error response, marks the matching comment as flagged
 * and refreshes the adapter.
 */
package com.cyvotor.android.comments.presenter

import android.content.DialogInterface
import android.widget.EditText

import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.comments.CommentsHelper
import com.cyvotor.android.helper.KeyboardHelper

import rx.Observable

internal class CommentsAdapterPresenterFlagCommentClosure(private val presenter: CommentsAdapterPresenter, private val input: EditText, private val commentId: String) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {

        presenter.mView.activity.runOnUiThread {
            KeyboardHelper.hideSoftKeyboard(presenter.mView.activity, input)
        }

        // Refreshed here because the analytics properties below read commentType with !!, so it
        // must be set first.
        presenter.commentType = presenter.getTheCommentType()
        val endpoint: Observable<ApiResponse<Any>>
        // A null attachmentId flags a plain activity comment; otherwise the comment is flagged
        // within that attachment. The dialog's typed text is sent as the reason.
        if (presenter.attachmentId == null)
            endpoint = FuelCycleApi.endpoints.flagContentComment(presenter.activityId!!, commentId, input.text.toString())
        else
            endpoint = FuelCycleApi.endpoints.flagContentAttachmentComment(presenter.activityId!!, commentId, presenter.attachmentId, input.text.toString())

        FCApp.analyticsManager?.logEvent(EventDetails(EventName.FLAGGED_COMMENT)
                .withProperties(EventProperty.getPostedCommentProperties(presenter.commentType!!, null)))

        FuelCycleApi.run { endpoint }
                .subscribe({
                    // Errors only print a stack trace, so the comment stays unflagged in the UI.
                    if (!it.error) {
                        // If no comment matches, nothing is marked, but the adapter still
                        // refreshes.
                        CommentsHelper.findComment(commentId.toInt(), presenter.mView.content)?.apply {
                            isFlagged = true
                        }
                        presenter.mView.adapter.notifyDataSetChanged()
                    }
                }, Throwable::printStackTrace)
    }
}
