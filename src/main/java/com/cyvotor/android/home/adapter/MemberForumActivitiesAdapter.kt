/*
 * Shows member forum activity items in a RecyclerView and keeps each visible row current as
 * comments and likes arrive on the event bus. The adapter holds the item list and hands creation
 * and binding of rows to a presenter, which reads the list back through getContent. Each view
 * holder registers on the bus while attached to the window and unregisters when detached. It
 * forwards the comment and like events it receives to the presenter, together with itself. Callers
 * fill the list with setData and empty it with clearContent.
 */
package com.cyvotor.android.home.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.cyvotor.android.api.model.Content
import com.cyvotor.android.events.CommentPostedEvent
import com.cyvotor.android.events.NewLikeEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.home.presenter.MemberActivitiesAdapterPresenter
import com.cyvotor.android.home.view.MemberActivitiesAdapterView
import com.cyvotor.android.library.R
import com.squareup.otto.Subscribe

class MemberForumActivitiesAdapter(private val mActivity: Activity) : RecyclerView.Adapter<MemberForumActivitiesAdapter.ActivityViewHolder>(), MemberActivitiesAdapterView {

    var TAG = "ContentAdapter"
    /**
     * Returns the live list rather than a copy, so the presenter sees appends and clears from
     * setData and clearContent straight away.
     */
    override fun getContent(): ArrayList<Content> = mContent

    /**
     * The presenter gets this adapter as its view, and row creation and binding below are handed
     * to it.
     */
    private var mPresenter : MemberActivitiesAdapterPresenter = MemberActivitiesAdapterPresenter(this)
    private var mContent:ArrayList<Content> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityViewHolder {
        return mPresenter.onCreateViewHolder(parent,viewType)
    }

    override fun onBindViewHolder(holder: ActivityViewHolder, position: Int) {
        mPresenter.onBindViewHolder(holder,position)
    }

    override fun getItemCount(): Int {
        return mContent.size
    }

    override fun getActivity(): Activity {
        return mActivity
    }

    /**
     * Paired with onViewAttachedToWindow, this means a holder listens on the bus only while its
     * row is on screen, so off-screen recycled holders get no events.
     */
    override fun onViewDetachedFromWindow(holder: ActivityViewHolder?) {
        super.onViewDetachedFromWindow(holder)
        holder?.onDetached()
    }

    override fun onViewAttachedToWindow(holder: ActivityViewHolder?) {
        super.onViewAttachedToWindow(holder)
        holder?.onAttached()
    }

    /**
     * The holder keeps the presenter so its bus handlers can pass events on without going through
     * the adapter.
     */
    class ActivityViewHolder(itemView: View,var mPresenter:MemberActivitiesAdapterPresenter) : RecyclerView.ViewHolder(itemView){
        val TAG    = "ActivityViewHolder"
        var titleTextView: TextView           = itemView.findViewById(R.id.titleTextView)
        var subTitleTextView: TextView        = itemView.findViewById(R.id.subTitleTextView)
        var commentsTextView: TextView        = itemView.findViewById(R.id.commentsTextView)
        var coverImageView: ImageView         = itemView.findViewById(R.id.coverImageView)
        var likesTextView: TextView           = itemView.findViewById(R.id.likesTextView)
        var userNameImageLayout: RelativeLayout = itemView.findViewById(R.id.userNameImageLayout)
        var userImageView: ImageView          = itemView.findViewById(R.id.userImageView)
        var userNameTextView: TextView        = itemView.findViewById(R.id.userNameTextView)
        var pointsTextView: TextView          = itemView.findViewById(R.id.pointsTextView)
        var pointsSubtitleTextView: TextView  = itemView.findViewById(R.id.pointsSubtitleTextView)
        /**
         * The item bound to this row; while it is null the log lines print its id as null.
         */
        var activity: Content? = null
        var mView: View? = itemView

        fun onAttached() {
            BusProvider.register(this)
            Logger.i(TAG, String.format("Registered, id:%s", activity?.id))
        }

        fun onDetached() {
            Logger.i(TAG, String.format("onDetached, id:%s", activity?.id))
            BusProvider.unregister(this)
        }

        /**
         * Every attached holder receives every posted comment event, and the presenter is given
         * both the event and this holder to act on.
         */
        @Subscribe
        fun onCommentPostedEvent(event: CommentPostedEvent) {
            Logger.i(TAG, String.format("onCommentPostedEvent: %s, id: %s", event.comments.toString(), event.id))
            mPresenter.onCommentPostedEvent(event, this)
        }

        @Subscribe
        fun onNewLikeEvent(event: NewLikeEvent) {
            Logger.i(TAG, String.format("onNewLikeEvent: %s, id: %s", event.activityId, event.count))
            mPresenter.onNewLikeEvent(event, this)
        }

    }

    /**
     * Appends rather than replaces: with 3 items loaded, setData with 2 more gives 5, and passing
     * the same list again duplicates rows, so call clearContent first to replace the data.
     */
    fun setData(content:ArrayList<Content>){
        mContent.addAll(content)
        notifyDataSetChanged()
    }

    fun clearContent(){
        mContent.clear()
        notifyDataSetChanged()
    }

}
