package com.cyvotor.android.comments.view

import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.widget.ImageView
import android.widget.TextView
import com.cyvotor.android.api.model.Comment
import com.cyvotor.android.base.view.BaseView
import com.cyvotor.android.comments.adapter.CommentsAdapter
import com.cyvotor.android.view.CustomEditText
import java.io.File
import java.util.ArrayList

interface CommentsView : BaseView {
    val comments: ArrayList<Comment>

    fun setEnableCommentsButton(enable: Boolean)

    fun setShowPostAttachmentView(show: Boolean)

    fun setShowSendButton(show: Boolean)

    fun setShowDimView(show: Boolean)

    fun setShowSendProgressBar(show: Boolean)

    fun setEnableCommentsDarkTheme(enable: Boolean)

    fun setShowLoadingComments(show: Boolean)

    fun removeAttachments()

    fun onCommentsLoaded(attachmentId: String?, comments: ArrayList<Comment>)

    fun clearComments()

    fun addComment(comment: Comment)

    fun updateComment(comment: Comment)

    fun setShowPostingLayout(show: Boolean)

    fun onCommentPosted()

    fun addAttachmentView(file: File)

    fun clearAttachments()

    fun setReplyTextColor(transparent: Int)

    fun setShowEmptyView(show: Boolean)

    fun setShowViewActivityLayout(show: Boolean)

    fun setEmptyViewText(message: String)

    fun setReplyingToLayoutBackgroundColor(semiTransparent: Int)

    fun setShowReplyingToLayout(show: Boolean)

    fun scrollToPosition(size: Int)

    fun setCommentEditText(comment: Spanned)

    fun setCommentEditText(comment: String)

    val expandIcon: ImageView?

    val commentsRecyclerView: RecyclerView?

    val replyToTextView: TextView?

    val lockIcon: ImageView?

    val commentsAdapter: CommentsAdapter?

    val cancelReplyTextView: TextView?

    val editText: CustomEditText
}
