/*
 * Handles a tap on a comment's like control. In read-only mode, or when the comment is not
 * likeable, it shows a toast. Otherwise it runs the shared like request through FuelCycleApi,
 * writes the returned like count into the holder's text view and passes the returned liked state
 * to the presenter. The comment and the request are read from AtomicReferences at click time, so
 * both must be set before the first click.
 */
package com.cyvotor.android.comments.presenter

import android.view.View
import android.widget.Toast

import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.Comment
import com.cyvotor.android.comments.adapter.CommentsAdapter
import com.cyvotor.android.helper.LikeType
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.library.R

import rx.Observable

import java.util.concurrent.atomic.AtomicReference

internal class LikeCommentClickListener(private val presenter: CommentsAdapterPresenter, private val comment: AtomicReference<Comment?>, private val endpoint: AtomicReference<Observable<ApiResponse<Comment>>?>, private val holder: CommentsAdapter.ViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (MyPreferences.readOnly) {
            Toast.makeText(presenter.mView.activity, presenter.mView.activity.getString(R.string.no_posting_only_read), Toast.LENGTH_LONG).show()
        } else {
            if (comment.get()!!.isLikeable) {
                FuelCycleApi.run { endpoint.get()!! }
                        .subscribe({
                            holder.loveTextView.text = it.data?.likeCount.toString()
                            // A null data or a null isLiked counts as not liked.
                            presenter.onLiked(it.data?.isLiked == true, holder)
                        }, Throwable::printStackTrace)
            } else {
                Toast.makeText(presenter.mView.activity, presenter.mView.activity.getString(R.string.cannot_like_comment), Toast.LENGTH_LONG).show()
            }

        }


        // Logged after every click, including the read-only and unlikeable cases; a null
        // attachmentId marks a comment like, otherwise an attachment like.
        FCApp.analyticsManager?.logEvent(EventDetails(EventName.POSTED_LIKE)
                .withProperties(EventProperty.getLikeProperty(if (presenter.attachmentId == null) LikeType.Comment else LikeType.Attachment)))
    }
}
