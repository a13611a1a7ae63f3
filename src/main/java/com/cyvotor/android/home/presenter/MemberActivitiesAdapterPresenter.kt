/*
 * Binds each Content item from the view into a list row and turns taps on that row into screen
 * launches or like requests. onCreateViewHolder inflates the row and hands this presenter to the
 * holder. onBindViewHolder then fills the holder from mView.content at the given position and
 * keeps that item on the holder. The two event handlers at the end compare incoming ids against
 * that kept item, so they only change rows that have already been bound. Liking goes straight to
 * the API, and the row shows the count the API returns.
 */
package com.cyvotor.android.home.presenter

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.cyvotor.android.FCApp
import com.cyvotor.android.activity.ActivityDetailActivity
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.Content
import com.cyvotor.android.api.model.ContentVotingType
import com.cyvotor.android.comments.CommentsActivity
import com.cyvotor.android.events.CommentPostedEvent
import com.cyvotor.android.events.NewLikeEvent
import com.cyvotor.android.helper.HtmlHelper
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.home.adapter.MemberForumActivitiesAdapter
import com.cyvotor.android.home.view.MemberActivitiesAdapterView
import com.cyvotor.android.library.R

import org.jetbrains.anko.textColor

class MemberActivitiesAdapterPresenter(var mView: MemberActivitiesAdapterView) {

    val TAG = "ContentAdapterPresenter"

    private fun onActivityClicked(activityId: String) {
        val intent = Intent(mView.activity, ActivityDetailActivity::class.java)
        intent.putExtra("activityId", activityId)
        // The detail screen is always opened with isModContent set to false from this list.
        intent.putExtra("isModContent", false)
        mView.activity.startActivity(intent)
    }

    private fun onCommentsClicked(contentId: String) {
        val intent = Intent(mView.activity, CommentsActivity::class.java)
        // The comments screen gets the content id under the same "activityId" key that the detail
        // screen uses.
        intent.putExtra("activityId", contentId)
        mView.activity.startActivity(intent)
    }

    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberForumActivitiesAdapter.ActivityViewHolder {
        val itemView = LayoutInflater.from(mView.activity)
                .inflate(R.layout.activity_list_mod_item, parent, false)
        // The holder receives this presenter, so the holder's code can call back into it.
        return MemberForumActivitiesAdapter.ActivityViewHolder(itemView, this)
    }

    fun onBindViewHolder(holder: MemberForumActivitiesAdapter.ActivityViewHolder, position: Int) {

        val activity = mView.content[position]
        // The item is kept on the holder so that onCommentPostedEvent and onNewLikeEvent can match
        // ids later. Rebinding a recycled holder replaces it.
        holder.activity = activity

        // The title, the cover and the row view all share this one listener.
        val activityClickListener = View.OnClickListener { onActivityClicked(activity.id.toString()) }

        with(holder) {

            //load user image
            with(userNameImageLayout) {
                visibility = View.VISIBLE
                FCApp.imageHelper.loadRedirectedImage(activity.author?.avatar, userImageView, true, true, R.drawable.user_icon)
                // The posted_by_user string is formatted with the username. With no author, the
                // format argument is null, and Java's formatting prints "null".
                userNameTextView.text = this@MemberActivitiesAdapterPresenter.mView.activity.getString(R.string.posted_by_user).format(activity.author?.username)
            }

            // The cover is hidden here, but loadActivityCoverImage below still sets its image and
            // height.
            coverImageView.visibility = View.GONE

            //set activity title, description
            titleTextView.text = activity.title
            titleTextView.setOnClickListener(activityClickListener)
            subTitleTextView.text = HtmlHelper.fromHtml(activity.description)

            //comment count
            commentsTextView.text = activity.commentCount.toString()
            commentsTextView.setOnClickListener { onCommentsClicked(activity.id.toString()) }

            //like count
            likesTextView.text = activity.likeCount.toString()
            // Each tap sends one like request. On success the text becomes the returned likeCount,
            // which reads "null" if the response has no data. On error the trace is printed and
            // the text stays as it was.
            likesTextView.setOnClickListener { v ->

                FuelCycleApi.run {
                    FuelCycleApi.endpoints
                            .likeContent(activity.id.toString())
                }.subscribe({ activityApiResponse ->
                    likesTextView.text = activityApiResponse.data?.likeCount.toString()
                }, Throwable::printStackTrace)
            }

            activity.let {
                // Points show only when they are non-null and above zero. For example, points of 3
                // shows "3" in the theme colour, while 0 or null hides both views.
                if (it.points != null && it.points!! > 0) {
                    pointsTextView.textColor = Color.parseColor(MyPreferences.themeColor)
                    pointsSubtitleTextView.textColor = Color.parseColor(MyPreferences.themeColor)
                    pointsTextView.text = it.points.toString()

                    pointsTextView.visibility = View.VISIBLE
                    pointsSubtitleTextView.visibility = View.VISIBLE
                } else {
                    pointsTextView.visibility = View.GONE
                    pointsSubtitleTextView.visibility = View.GONE
                }
            }

            //load activity cover image
            loadActivityCoverImage(activity, this)

            coverImageView.setOnClickListener(activityClickListener)
            mView?.setOnClickListener(activityClickListener)

            if (activity.contentVotingType == ContentVotingType.RATING) {
                likesTextView.visibility = View.GONE
            }

        }

    }

    private fun loadActivityCoverImage(activity: Content, holder: MemberForumActivitiesAdapter.ActivityViewHolder) {

        activity.widgetCover.let {

            var params = holder.coverImageView.layoutParams

            // With no widgetCover, the row uses the discussion placeholder and the shorter
            // no-image height. Otherwise it loads the cover image and uses the taller height.
            if (it == null) {
                holder.coverImageView.setImageResource(R.drawable.discussion_image)
                params.height = mView.activity.resources.getDimension(R.dimen.activity_item_no_image_height).toInt()
            } else {
                FCApp.imageHelper.loadRedirectedImage(it, holder.coverImageView)

                params.height = mView.activity.resources.getDimension(R.dimen.activity_item_image_height).toInt()
            }

            // The params are assigned back so that the changed height is applied to the view.
            holder.coverImageView.layoutParams = params
        }

    }

    fun onCommentPostedEvent(event: CommentPostedEvent, holder: MemberForumActivitiesAdapter.ActivityViewHolder) {

        val contentId = event.id
        if (contentId?.equals(holder.activity?.id.toString())!!) {
            // The item's own commentCount is never updated. So with a stored count of 4, every
            // matching event shows "5".
            holder.commentsTextView.text = holder.activity?.commentCount?.plus(1).toString()
        }

    }

    fun onNewLikeEvent(event: NewLikeEvent, viewHolder: MemberForumActivitiesAdapter.ActivityViewHolder) {
        // The event's count replaces the text directly, unlike the comment handler, which adds one
        // to the stored count.
        if (event.activityId.contentEquals(viewHolder.activity?.id.toString())) {
            viewHolder.likesTextView.text = event.count.toString()
        }
    }
}
