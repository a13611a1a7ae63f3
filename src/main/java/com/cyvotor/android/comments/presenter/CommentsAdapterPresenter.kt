/*
 * Binds each comment row of a list through the view's adapter and handles the row's reply, like
 * and options actions. onLoadData has to run before any binding, because it sets activityId from
 * the activity intent, and binding dereferences activityId with !!. The options dots open a
 * DialogView with localized labels. The chosen label comes back through onDialogItemClickedEvent,
 * which matches it against the same strings and runs flag, edit or delete. Deleting calls the API,
 * removes the comment from mView.content, refreshes the adapter, posts a DeletedCommentEvent and
 * logs analytics. attachmentId and isInGalleryMode decide which endpoints are called and whether
 * the dark theme is applied.
 */
package com.cyvotor.android.comments.presenter

import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.Toast

import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.Comment
import com.cyvotor.android.comments.CommentsHelper
import com.cyvotor.android.comments.adapter.CommentsAdapter.ViewHolder
import com.cyvotor.android.comments.view.CommentsAdapterView
import com.cyvotor.android.dialogs.DialogView
import com.cyvotor.android.events.DeletedCommentEvent
import com.cyvotor.android.events.DialogItemClickedEvent
import com.cyvotor.android.events.EditCommentEvent
import com.cyvotor.android.events.ReplyToUserCommentStartedEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.CommentType
import com.cyvotor.android.helper.DateHelper
import com.cyvotor.android.helper.HtmlHelper
import com.cyvotor.android.helper.KeyboardHelper
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.library.R

import java.util.ArrayList
import java.util.concurrent.atomic.AtomicReference

/**
 * Only two values are read from the constructor bundle: isModContent and privateCommentsEnabled.
 * If the bundle is null, both stay null.
 */
class CommentsAdapterPresenter(var mView: CommentsAdapterView,
                               var isReplyingEnabled: Boolean,
                               bundle: Bundle?) {
    private val TAG = "CommentsAdapterPresenter"

    /**
     * getTheCommentType compares this string with "true", so any other non-null value counts as
     * user activity.
     */
    var isModContentString = bundle?.getString("isModContent", null)
    var commentType: CommentType? = null

    var privateCommentEnabled: Boolean? = bundle?.getBoolean("privateCommentsEnabled", false)

    var attachmentId: String? = null
    var activityId: String? = null

    var privateCommenttoast: Toast? = null
    /**
     * Set through setIsGalleryMode. During binding it picks the attachment like endpoint and the
     * dark colours.
     */
    private var isInGalleryMode: Boolean = false
    /**
     * Set to true when a reply starts. Nothing in this class sets it back to false.
     */
    var isReplying = false

    private fun setupDarkTheme(holder: ViewHolder) {
        holder.nameTextView.setTextColor(ContextCompat.getColor(mView.activity, R.color.white))
        holder.descriptionTextView.setTextColor(ContextCompat.getColor(mView.activity, R.color.white_seven))
    }

    private fun setShowReplies(show: Boolean, parentPosition: Int, holder: ViewHolder) {
        holder.subCommentsList.visibility = if (show) View.VISIBLE else View.GONE

    }

    private fun onReplyCommentClicked(holder: ViewHolder) {
        // Both !! operators throw if the holder has no comment or the author has no username.
        val name = holder.comment?.author?.username!!
        val comment = holder.comment!!
        // Read-only users only see a toast, but the scroll below still runs in both branches.
        if (MyPreferences.readOnly) {
            Toast.makeText(mView.activity, mView.activity.getString(R.string.no_posting_only_read),
                    Toast.LENGTH_LONG).show()
        } else {
            this.isReplying = true
            BusProvider.post(ReplyToUserCommentStartedEvent(name, comment))
        }

        scrollCommentIfNeeded(holder)

    }

    // Scrolls the list so that the comment ends up at about 20% of the screen height.
    private fun scrollCommentIfNeeded(holder: ViewHolder) {
        val location = IntArray(2)
        holder.view.getLocationInWindow(location)
        // For example, with a screenHeight of 2000 and a row top at 1000, the position is 0.5 and
        // the delta is 0.3. That gives a scroll of 600 px, which moves the top to 400, or 20%.
        // Rows that sit above 20% give a negative value and scroll up.
        val positionRelativeToScreen = location[1].toFloat() / FCApp.screenHeight!!
        val wantedPositionRelativeToScreen = 0.2
        val deltaPositionRelativeToScreen = positionRelativeToScreen - wantedPositionRelativeToScreen
        val deltaPositionY = deltaPositionRelativeToScreen * FCApp.screenHeight!!

        // Posting to the RecyclerView runs the scroll from its message queue rather than during
        // the current call.
        holder.recyclerView.post {
            holder.recyclerView.smoothScrollBy(0, deltaPositionY.toInt())
        }

        Logger.i(TAG, "Replying To Comment Y: " + location[1] + ". Window Height: " + FCApp.screenHeight + ". wantedPositionRelativeToScreen: " + positionRelativeToScreen + ". deltaPositionRelativeToScreen= " + deltaPositionRelativeToScreen + ". deltaPositionY: " + deltaPositionY)
    }

    private fun onShowCommentsOption(comment: Comment, isMyComment: Boolean) {

        // Options are added in the order edit, flag, delete. The label text is the only link back
        // to an action in onDialogItemClickedEvent.
        val contentList = ArrayList<String>()

        if (comment.isEditable) {
            contentList.add(mView.activity.getString(R.string.edit_comment))
        }

        // Flagging is offered only for someone else's flaggable comment that isn't already
        // flagged.
        if (comment.isFlaggable && !isMyComment) {
            if (!comment.isFlagged) {
                contentList.add(mView.activity.getString(R.string.flag_comment))
            }
        }
        if (comment.isDeletable) {
            contentList.add(mView.activity.getString(R.string.delete_comment))
        }

        // onDialogItemClickedEvent reads these same keys back from the event bundle.
        val bundle = Bundle()
        bundle.putString("commentId", comment.id.toString())
        bundle.putString("attachmentId", this.attachmentId)

        val dialogView = DialogView(mView.activity, contentList)
        dialogView.createDialog(bundle)
    }

    private fun deleteComment(commentId: String, attachmentId: String?) {
        // The plain comment endpoint is the default. A non-null attachmentId replaces it with the
        // attachment endpoint. activityId must already be set by onLoadData.
        var call = FuelCycleApi.endpoints.deleteComment(this.activityId!!, commentId)
        if (attachmentId != null) {
            call =
                    FuelCycleApi.endpoints.deleteContentAttachmentComment(this.activityId!!, commentId, attachmentId)
        }
        // On success, the comment is removed locally by its integer id and the list is refreshed.
        // The event carries the attachment id if one is set, otherwise the activity id.
        // commentType!! throws if getTheCommentType finds neither a mod flag nor an attachment and
        // no earlier type exists. Errors are only printed.
        FuelCycleApi.run { call }.subscribe({
                CommentsHelper.deleteCommentFromId(commentId.toInt(),mView.content)
                        mView.adapter.notifyDataSetChanged()
                        BusProvider.post(DeletedCommentEvent( if (attachmentId != null) attachmentId else activityId!! ))

                        commentType = getTheCommentType()
                        FCApp.analyticsManager?.logEvent(EventDetails(EventName.DELETED_COMMENT).withProperties(EventProperty.getPostedCommentProperties(commentType!!, null)))
                }, { it.printStackTrace() })
    }

    private fun editComment(commentId: String) {
        // If the id is not found in the loaded content, no edit event is posted.
        CommentsHelper.findComment(commentId.toInt(),mView.content)?.let { BusProvider.post(EditCommentEvent(it)) }
    }

    private fun flagComment(commentId: String) {
        val alert = AlertDialog.Builder(mView.activity)
        alert.setTitle(mView.activity.getString(R.string.report_concern))
        val input = EditText(mView.activity)
        input.hint = mView.activity.getString(R.string.why_flag)
        alert.setView(input)
        KeyboardHelper.showKeyboard(mView.activity, input)
        // The OK button passes the typed reason and the comment id to
        // CommentsAdapterPresenterFlagCommentClosure.
        alert.setPositiveButton(mView.activity.getString(R.string.ok_txt), CommentsAdapterPresenterFlagCommentClosure(this, input, commentId))
        alert.setNegativeButton(mView.activity.getString(R.string.cancel_txt)) { dialog, _ -> dialog.cancel() }

        alert.show()
    }

    fun onLiked(isLiked: Boolean, holder: ViewHolder) {
        // The relative drawable setter needs API 17. Older devices keep whatever icon the layout
        // already has.
        if (Build.VERSION.SDK_INT >= 17) {
            var resIcon = ContextCompat.getDrawable(mView.activity, R.drawable.heart_line)
            if (isLiked) {
                resIcon = ContextCompat.getDrawable(mView.activity, R.drawable.selected_heart_line)
            }
            holder.loveTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(resIcon, null, null, null)
        }
    }

    /**
     * isModContentString takes precedence over attachmentId. When both are null, the previously
     * stored commentType is returned unchanged, which is null at first. For example, "false" with
     * an attachment gives User_Activity, not Gallery.
     */
    fun getTheCommentType(): CommentType? {
        if (isModContentString != null) {
            commentType = if (isModContentString == "true") CommentType.Mode_Activity else CommentType.User_Activity
        } else if (attachmentId != null) {
            commentType = CommentType.Gallery
        }
        return commentType
    }

    /**
     * Labels that match none of the three strings are ignored.
     */
    fun onDialogItemClickedEvent(event: DialogItemClickedEvent) {
        val content = event.content
        if (content == mView.activity.getString(R.string.flag_comment)) {
            val commentId = event.bundle.getString("commentId")!!
            flagComment(commentId)

        } else if (content == mView.activity.getString(R.string.edit_comment)) {
            val commentId = event.bundle.getString("commentId")!!
            editComment(commentId)
        } else if (content == mView.activity.getString(R.string.delete_comment)) {
            val commentId = event.bundle.getString("commentId")!!
            // A missing attachmentId in the bundle gives null, which selects the plain comment
            // delete endpoint.
            deleteComment(commentId, event.bundle.getString("attachmentId", null))
        }
    }

    fun setIsGalleryMode(isInGalleryMode: Boolean) {
        this.isInGalleryMode = isInGalleryMode
    }

    fun onLoadData(attachmentId: String?, comments: java.util.ArrayList<Comment>) {
        // A null argument keeps any attachmentId set earlier instead of clearing it.
        if (attachmentId != null) this.attachmentId = attachmentId
        mView.onLoadedComments(comments)

        // This throws if the launching intent has no "activityId" extra. It is assigned after the
        // view receives the comments.
        this.activityId = mView.activity.intent.getStringExtra("activityId")!!
    }


    fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Storing the comment and position on the holder lets the click handlers act on whatever
        // row is bound now.
        val comment = mView.content.get(position)
        holder.position = position
        holder.comment = comment
        holder.isDarkThemeEnabled = isInGalleryMode
        holder.descriptionTextView.text = HtmlHelper.fromHtml(comment.message)
        holder.nameTextView.text = comment.author?.username
        holder.timeTextView.text = DateHelper.getFormattedDifferenceInTime(DateHelper.convertUTCToDate(comment.postDate))
        // The !! operator throws when the author or the avatar is null.
        FCApp.imageHelper.loadRedirectedImage(comment.author?.avatar!!, holder.profileImageView)

        // Listeners are replaced on every bind, so recycled holders never act on an earlier
        // comment.
        holder.replyTextView.setOnClickListener {
            onReplyCommentClicked(holder)
        }
        holder.setThemeBasedOnIsReplyingToComment()


        holder.isPrivateTag.visibility = if(comment.isPrivateComment) View.VISIBLE else View.INVISIBLE

        if(!isReplyingEnabled){
            holder.repliesTextView.visibility = View.GONE
            holder.replyTextView.visibility = View.GONE
            holder.repliesLayout.visibility = View.GONE
            holder.replyLayout.visibility = View.GONE

        } else {
            // Comments at level 4 or deeper cannot be replied to. For example, level 3 shows the
            // controls and level 4 hides them.
            holder.replyLayout.visibility = if (comment.level >= 4) View.GONE else View.VISIBLE
            holder.repliesLayout.visibility = if (comment.level >= 4) View.GONE else View.VISIBLE
        }

        holder.loveTextView.text = comment.likeCount.toString()

        // The like request is built at bind time and handed to LikeCommentClickListener inside
        // AtomicReferences, along with the comment.
        var likeCall = FuelCycleApi.endpoints.likeContentComment(this.activityId!!, comment.id.toString())
        if (this.isInGalleryMode && this.attachmentId != null) {
            likeCall = FuelCycleApi.endpoints.likeContentAttachmentComments(this.activityId!!, this.attachmentId!!, comment.id.toString())
        }

        holder.loveTextView.setOnClickListener(LikeCommentClickListener(this, AtomicReference(comment), AtomicReference(likeCall), holder))
        onLiked(comment.isLiked, holder)


        // A null attachments list counts as empty.
        val hasAttachments = comment.attachments?.isNotEmpty() ?: false
        holder.attachmentsListView.visibility = if (hasAttachments) View.VISIBLE else View.GONE

        if (hasAttachments) {
            holder.attachmentsAdapter.clearData()
            holder.attachmentsAdapter.setData(activityId!!, comment?.attachments!!)
            Logger.i(TAG, String.format("Comment:%s, attachments:%s", comment.message, comment.attachments?.size))
        }


        // The count is first set to "0" so a recycled holder never shows a stale number.
        holder.repliesTextView.text = String.format(mView.activity.getString(com.cyvotor.android.library.R.string.comment_replies_amount), "0")

        if (comment.subComments.isNotEmpty()) {
            holder.repliesTextView.text = String.format(mView.activity.getString(R.string.comment_replies_amount), comment.subComments.size.toString())
            holder.repliesTextView.setOnClickListener { }

            holder.subCommentsAdapter.clearComments()
            holder.subCommentsAdapter.setEnableDarkTheme(isInGalleryMode)
            // The nested adapter gets the same attachmentId and the same dark-theme setting as
            // this list.
            holder.subCommentsAdapter.setData(attachmentId, comment.subComments, true)
            setShowReplies(true, position, holder)
        } else
            setShowReplies(false, position, holder)

        // Whichever visibility the branches above chose, repliesLayout is GONE after every bind.
        holder.repliesLayout.visibility = View.GONE

        if (isInGalleryMode)
            setupDarkTheme(holder)

        holder.flagTextView.visibility = if (comment.isFlagged) View.VISIBLE else View.GONE

        // The username comparison ignores case. A null author username gives false.
        val isMyComment = comment.author?.username.equals(MyPreferences.userName, true)




        // The dots show for a flaggable, unflagged comment by someone else when posting is
        // allowed. In all other cases they show only if the comment is editable. For example, a
        // user's own editable comment reaches the else branch and stays visible.
        holder.dotsImageView.visibility =
                if (!MyPreferences.readOnly && !comment.isFlagged && comment.isFlaggable && !(comment.author?.username.equals(MyPreferences.userName, true)))
                {
                    View.VISIBLE
                }
                else{
                    if (!comment.isEditable) View.GONE else View.VISIBLE

                }

        holder.dotsImageView.setOnClickListener {
            onShowCommentsOption(comment, isMyComment)
        }
    }
}
