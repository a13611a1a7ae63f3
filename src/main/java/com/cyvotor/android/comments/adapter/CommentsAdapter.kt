/*
 * Shows a list of comments in a RecyclerView and hands binding and data loading to a
 * CommentsAdapterPresenter, which gets this adapter as its CommentsAdapterView and reaches the
 * list through getContent and onLoadedComments. Each view holder builds its own nested
 * CommentsAdapter for replies, so threads nest as deep as the bound data goes. Holders join the
 * shared bus when their view is attached. They react to reply started and finished events by
 * outlining the comment being replied to.
 */
package com.cyvotor.android.comments.adapter

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.cyvotor.android.api.model.Comment
import com.cyvotor.android.comments.CommentsHelper
import com.cyvotor.android.comments.presenter.CommentsAdapterPresenter
import com.cyvotor.android.comments.view.CommentsAdapterView
import com.cyvotor.android.events.DialogItemClickedEvent
import com.cyvotor.android.events.ReplyToUserCommentFinishedEvent
import com.cyvotor.android.events.ReplyToUserCommentStartedEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.CustomLinkMovementMethod
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.library.R
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

import org.jetbrains.anko.backgroundDrawable

class CommentsAdapter(val mActivity: Activity,
                      replyEnabled: Boolean,
                      var bundle: Bundle?,
                      var recyclerView: RecyclerView) : RecyclerView.Adapter<CommentsAdapter.ViewHolder>(), CommentsAdapterView {

    /**
     * Set from the parent in onCreateViewHolder, so calling scrollToPosition before any holder
     * exists throws UninitializedPropertyAccessException.
     */
    lateinit var mRecyclerView: RecyclerView
    var TAG: String = "CommentsAdapter"
    /**
     * Replaced with a new list by updateComment and addComment, so a list taken earlier from
     * getContent may not be the one shown after those calls.
     */
    var mContent = ArrayList<Comment>()
    var mPresenter: CommentsAdapterPresenter
    var isReplyingEnabled: Boolean = replyEnabled
    val instance = Bus()
    /**
     * Shared with every holder this adapter creates; each attach appends the value
     * BusProvider.register returns.
     */
    var registeredBusObjects = ArrayList<Any>()

    init {
        // The presenter receives this adapter as its view, so its callbacks such as
        // onLoadedComments and scrollToPosition come back here.
        mPresenter = CommentsAdapterPresenter(this, replyEnabled, bundle)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mActivity).inflate(R.layout.comment_item, parent, false)
        // Throws ClassCastException if the parent is not a RecyclerView.
        mRecyclerView = parent as RecyclerView
        // Passes the constructor's recyclerView rather than the parent, so nested adapters at
        // every depth get the same top-level list.
        return CommentsAdapter.ViewHolder(view, mActivity, isReplyingEnabled, bundle, registeredBusObjects, recyclerView)
    }

    override fun getItemCount(): Int {
        return mContent.size
    }

    /**
     * The id equals the position, so ids shift when addComment inserts a comment at the front.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Every row uses the single comment_item layout.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun onBindViewHolder(holder: CommentsAdapter.ViewHolder, position: Int) {
        // Indexing mContent throws if position is outside the list, even before the presenter
        // binds.
        Logger.i(TAG, String.format("onBindViewHolder: position: %s %s", position, mContent[position].message))
        mPresenter.onBindViewHolder(holder, position)
    }

    override fun getActivity(): Activity {
        return mActivity
    }

    override fun getContent(): ArrayList<Comment> {
        return mContent
    }

    override fun onLoadedComments(comments: ArrayList<Comment>) {
        Logger.i(TAG, String.format("onLoadedComments: %s", comments.size))
        // Appends without clearing, so repeated loads add to what is already shown.
        mContent.addAll(comments)
    }

    override fun scrollToPosition(position: Int) {
        mRecyclerView.scrollToPosition(position)
    }

    override fun getAdapter(): RecyclerView.Adapter<ViewHolder> = this

    override fun onViewAttachedToWindow(holder: ViewHolder?) {
        super.onViewAttachedToWindow(holder)
        holder?.onAttached()
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder?) {
        super.onViewDetachedFromWindow(holder)
        holder?.onDetached()
    }

    fun setData(attachmentId: String?, comments: ArrayList<Comment>, notifyDataSetChanged: Boolean) {
        Logger.i(TAG, String.format("setData: %s", comments.size))
        // The presenter decides what reaches mContent; onLoadedComments is the path shown here
        // that adds comments.
        mPresenter.onLoadData(attachmentId, comments)
        if (notifyDataSetChanged) {
            // A full refresh followed by one change call per index; with 3 comments that is
            // notifyItemChanged for 0, 1 and 2, and with none the range 0..-1 is empty.
            this.notifyDataSetChanged()
            (0..getContent().size - 1).forEach { index ->
                notifyItemChanged(index)
            }
        }

    }

    fun updateComment(updatedComment: Comment) {
        // The helper's returned list becomes the content, and the full refresh redraws every row.
        mContent = CommentsHelper.replaceComment(updatedComment, mContent)
        this.notifyDataSetChanged()
    }

    fun setData(comments: ArrayList<Comment>, notifyDataSetChanged: Boolean) {
        setData(null, comments, notifyDataSetChanged)
    }

    fun addComment(comment: Comment) {
        // A null or 0 parentId marks a top-level comment, which goes to index 0 so the newest
        // shows first; replies are placed into the list by the helper.
        if (comment.parentId == null || comment.parentId == 0) {
            mContent.add(0, comment)
        } else {
            CommentsHelper.addSubCommentToComments(comment, mContent)
        }

        // Runs after either branch so sub-comments are grouped under their parents again before
        // the redraw.
        mContent = CommentsHelper.assignSubCommentsToParentComments(mContent)
        this.notifyDataSetChanged()
    }

    fun setEnableDarkTheme(enable: Boolean) {
        // Dark theme is passed to the presenter as gallery mode.
        mPresenter.setIsGalleryMode(enable)
    }

    fun clearComments() {
        mContent.clear()
        notifyDataSetChanged()
    }

    fun getPresenter(): CommentsAdapterPresenter {
        return mPresenter
    }

    /**
     * Forwards the dialog choice to the presenter unchanged.
     */
    fun onDialogItemClickedEvent(event: DialogItemClickedEvent) {
        getPresenter().onDialogItemClickedEvent(event)
    }

    /**
     * Holds one comment row, with its own attachments list and nested replies list.
     */
    class ViewHolder(itemView: View, activity: Activity, replyEnabled: Boolean, bundle: Bundle?, registeredBusObjects: ArrayList<Any>, recyclerView: RecyclerView) : RecyclerView.ViewHolder(itemView) {
        var comment: Comment? = null
        var position: Int? = null
        val TAG: String = "CommentsAdapter ViewHolder"
        var view: View = itemView
        /**
         * Each holder owns one attachments adapter, reused across rebinds.
         */
        var attachmentsAdapter: AttachmentsAdapter = AttachmentsAdapter(activity)
        var subCommentsAdapter: CommentsAdapter
        var nameTextView: TextView
        var replyTextView: TextView
        var descriptionTextView: TextView
        var repliesTextView: TextView
        var timeTextView: TextView
        var profileImageView: ImageView
        var mActivity: Activity
        var attachmentsListView: RecyclerView
        var subCommentsList: RecyclerView
        var loveTextView: TextView
        var replyLayout: RelativeLayout
        var repliesLayout: RelativeLayout
        var dotsImageView: ImageView
        var flagTextView: TextView
        var isPrivateTag: RelativeLayout
        var isDarkThemeEnabled: Boolean = false
        var parentCommentLayout: RelativeLayout
        var background: RelativeLayout
        var registeredBusObjects: ArrayList<Any>
        var recyclerView: RecyclerView
        var commentReplyingTo: Comment? = null

        init {
            // One nested adapter per holder, built with the same reply flag, bundle and top-level
            // recyclerView as the outer list.
            subCommentsAdapter = CommentsAdapter(activity, replyEnabled, bundle, recyclerView)
            mActivity = activity
            this.registeredBusObjects = registeredBusObjects
            this.recyclerView = recyclerView
            nameTextView = itemView.findViewById(R.id.nameTextView)
            profileImageView = itemView.findViewById(R.id.profileImageView)
            replyTextView = itemView.findViewById(R.id.replyTextView)
            descriptionTextView = itemView.findViewById(R.id.descriptionTextView)
            repliesTextView = itemView.findViewById(R.id.repliesTextView)
            timeTextView = itemView.findViewById(R.id.timeTextView)
            attachmentsListView = itemView.findViewById(R.id.list)
            subCommentsList = itemView.findViewById(R.id.subCommentsList)
            loveTextView = itemView.findViewById(R.id.loveTextView)
            replyLayout = itemView.findViewById(R.id.replyLayout)
            repliesLayout = itemView.findViewById(R.id.repliesLayout)
            dotsImageView = itemView.findViewById(R.id.dotsImageView)
            flagTextView = itemView.findViewById(R.id.flagTextView)
            isPrivateTag = itemView.findViewById(R.id.isPrivateTag)
            parentCommentLayout = itemView.findViewById(R.id.parentCommentLayout)
            background = itemView.findViewById(R.id.background)

            /*Init attachments list*/
            val attachmentsLayoutManager: LinearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            // Attachments scroll sideways in a single row.
            attachmentsListView.layoutManager = attachmentsLayoutManager
            attachmentsListView.adapter = attachmentsAdapter

            /*Init sub comments list*/
            subCommentsList.layoutManager = LinearLayoutManager(activity)
            subCommentsList.adapter = subCommentsAdapter

            // Lets links inside the comment text respond to taps.
            descriptionTextView.movementMethod = CustomLinkMovementMethod.getInstance(mActivity)
        }

        fun onAttached() {
            // Runs on every attach, so the @Subscribe handlers below get reply events while the
            // row is attached.
            registeredBusObjects.add(BusProvider.register(this))
            Logger.i(TAG, String.format("Registered, id:%s", comment?.id))
        }

        fun onDetached() {
            Logger.i(TAG, String.format("onDetached, id:%s", comment?.id))
        }

        /**
         * The outline is drawn only when isDarkThemeEnabled is false; in dark theme the background
         * is left as it is.
         */
        fun setThemeBasedOnIsReplyingToComment(isReplying: Boolean) {
            if (!isDarkThemeEnabled) {
                val themeDrawable = GradientDrawable()
                themeDrawable.shape = GradientDrawable.RECTANGLE
                themeDrawable.setStroke(15, Color.parseColor(MyPreferences.getThemeColor()))
                themeDrawable.cornerRadius = 0F
                themeDrawable.setColor(Color.WHITE)
                // Replying gives a white rectangle with a 15-pixel stroke in the theme colour and
                // square corners; otherwise the background drawable is removed.
                parentCommentLayout.backgroundDrawable = if (isReplying) themeDrawable else null
            }
        }

        fun setThemeBasedOnIsReplyingToComment() {
            setThemeBasedOnIsReplyingToComment(isReplyingToThisComment())
        }

        fun isReplyingToThisComment(): Boolean {
            // Compares ids by equality, so two null ids also match, for example before any reply
            // event and before a comment is bound.
            return commentReplyingTo?.id == comment?.id
        }

        @Subscribe
        fun onReplyToUserCommentStartedEvent(event: ReplyToUserCommentStartedEvent) {
            // Every registered holder gets the event, but only the one whose comment id matches
            // the parent comment shows the outline.
            commentReplyingTo = event.parentComment
            setThemeBasedOnIsReplyingToComment(isReplyingToThisComment())
        }

        @Subscribe
        fun onReplyToUserCommentFinishedEvent(event: ReplyToUserCommentFinishedEvent) {
            // Clears the target and removes the outline on every holder, whatever it was showing.
            commentReplyingTo = null
            setThemeBasedOnIsReplyingToComment(false)
        }
    }
}
