/*
 * Shows a comment thread in a RecyclerView with a compose bar underneath, and acts as the passive
 * view for a CommentsPresenter and an AttachmentsPresenter. User input arrives as text changes,
 * ButterKnife clicks, menu selections and activity results, and is handed to those presenters.
 * They call back through the CommentsView and AttachmentView methods to fill the adapter, set text
 * and show or hide parts of the layout. Otto events for replies, keyboard changes, dialog choices
 * and edits are received only between BusProvider.register in onCreate and BusProvider.unregister
 * in onDestroy.
 */
package com.cyvotor.android.comments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.cyvotor.android.api.model.Comment
import com.cyvotor.android.attachments.AttachmentsView
import com.cyvotor.android.attachments.presenter.AttachmentsPresenter
import com.cyvotor.android.attachments.view.AttachmentView
import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.comments.adapter.CommentsAdapter
import com.cyvotor.android.comments.presenter.CommentsPresenter
import com.cyvotor.android.comments.view.CommentsView
import com.cyvotor.android.events.DialogItemClickedEvent
import com.cyvotor.android.events.EditCommentEvent
import com.cyvotor.android.events.KeyboardShowEvent
import com.cyvotor.android.events.ReplyToUserCommentStartedEvent
import com.cyvotor.android.helper.AttachmentDestination
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.view.CustomEditText
import com.fuelcycle.imoinsights.R
import com.squareup.otto.Subscribe
import com.wang.avi.AVLoadingIndicatorView

import java.io.File

/**
 * The activity is both the comments view and the attachment view, so the same instance is passed
 * to both presenters below.
 */
class CommentsActivity : BaseActivity(), CommentsView, AttachmentView {

    /**
     * Null until onCreate builds it; getComments and onDestroy dereference it with !!, so they
     * throw if called before onCreate has run.
     */
    private var mAdapter: CommentsAdapter? = null
    val TAG = "CommentsActivity"

    /*===========================================================
    *
    *
    *               LIFECYCLE
    *
    *
    * ===========================================================*/

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(BASE_TAG, "onCreate()")
        super.onCreate(savedInstanceState)
        // The same bundle goes to both the adapter and the presenter, so both start from the same
        // extras.
        val bundle: Bundle = getBundle()
        setContentView(com.cyvotor.android.library.R.layout.comments_activity)
        // recyclerView is used right after setContentView, so the view bindings must already be in
        // place at this point.
        mAdapter = CommentsAdapter(this, true, bundle, recyclerView)
        recyclerView.adapter = mAdapter
        // With a pool size of zero for view type 0, rows of that type that scroll off are dropped
        // instead of pooled, and new holders are created when rows come back.
        recyclerView.recycledViewPool.setMaxRecycledViews(0, 0)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Runs after the adapter is attached, so view methods the presenter reaches that go
        // through mAdapter find it set.
        mPresenter.onCreate(bundle)
        // Registered last, so bus events only arrive once the adapter and presenter are ready;
        // onDestroy undoes this.
        BusProvider.register(this)

        editTextMessage.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Fires on every keystroke with the whole current text. Because s is nullable,
                // Kotlin's toString would pass the string "null" if s were ever null.
                mPresenter.onCommentTextChanged(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    override fun onBackPressed() {
        // super runs first, so the activity has already started finishing when the presenter hears
        // about it.
        super.onBackPressed()
        mPresenter.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        // Returning true makes the inflated sorting menu visible.
        inflater.inflate(com.cyvotor.android.library.R.menu.comments_sorting_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every item id goes to the presenter, including ids it may not handle, and then the
        // default handling still runs.
        mPresenter.onOptionMenuSelected(item.itemId)
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        BusProvider.unregister(this)
        // Also clears the bus objects that the adapter tracked while binding rows; !! assumes
        // onCreate created the adapter.
        BusProvider.clearObjects(mAdapter!!.registeredBusObjects)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.i(TAG, "onActivityResult")
        // Both presenters see every result; the activity does not route by requestCode.
        mPresenter.onActivityResult(requestCode, resultCode, data)
        mAttachmentsPresenter.onActivityResult(requestCode, resultCode, data)
    }

    /*===========================================================
     *
     *
     *               VIEW
     *
     *
     * ===========================================================*/

    override fun setCommentEditText(text: Spanned) {
        editTextMessage.setText(text)
        // Moves the cursor to the end of the new text, e.g. length 12 puts it after the 12th
        // character, then focuses the field for typing.
        editTextMessage.setSelection(text.length)
        editTextMessage.requestFocus()
    }

    override fun setCommentEditText(text: String) {
        editTextMessage.setText(text)
        editTextMessage.setSelection(text.length)
        editTextMessage.requestFocus()
    }

    override fun setShowSendProgressBar(show: Boolean) {
        sendProgressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onCommentsLoaded(attachmentId: String?, comments: ArrayList<Comment>) {
        mAdapter?.setData(comments, true)
    }

    override fun onCommentPosted() {

    }

    override fun onCameraPermissionRejected() {
        Logger.i(TAG, "onCameraPermissionRejected")
    }

    override fun onReadFilePermissionRejected() {

    }

    override fun addComment(comment: Comment) {
        mAdapter?.addComment(comment)
    }

    override fun scrollToPosition(position: Int) {
        // An offset of 0 pins the target row to the top edge rather than just bringing it on
        // screen. A layout manager that is not a LinearLayoutManager makes the cast fail, and that
        // failure is only printed.
        try {
            (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setShowLoadingComments(show: Boolean) {
        emptyLayoutProgressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowPostingLayout(show: Boolean) {
        postLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowSendButton(show: Boolean) {
        sendImageView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onAddAttachmentView(attachment: AttachmentsView.AttachmentView) {
        attachmentsViewLayout.addAttachmentView(attachment)
    }

    override fun onRemoveAttachmentView(attachmentView: AttachmentsView.AttachmentView) {
        attachmentsViewLayout.removeAttachmentView(attachmentView)
    }

    override fun clearAttachments() {
        attachmentsViewLayout.clearAttachments()
    }

    override fun setShowAttachmentsView(show: Boolean) {
        attachmentsViewLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowPostAttachmentView(show: Boolean) {
        // INVISIBLE rather than GONE keeps the icon's space, so the compose bar does not shift;
        // disabling it also stops clicks.
        addMediaImageView.visibility = if (show) View.VISIBLE else View.INVISIBLE
        addMediaImageView.isEnabled = show
    }

    override fun setEnableCommentsDarkTheme(enable: Boolean) {
        mAdapter?.setEnableDarkTheme(enable)
    }

    override fun setReplyTextColor(color: Int) {
        editTextMessage.setTextColor(color)
    }

    override fun setShowEmptyView(show: Boolean) {
        emptyLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setEmptyViewText(text: String) {
        emptyTextView.text = text
    }

    override fun removeAttachments() {
        mAttachmentsPresenter.removeAttachments()
    }

    override fun addAttachmentView(file: File) {
        mAttachmentsPresenter.addAttachmentView(file)
    }

    override fun getEditText(): CustomEditText {
        return editTextMessage
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        return super.dispatchKeyEvent(event)
    }

    override fun setEnableCommentsButton(enable: Boolean) {
        sendImageView.isEnabled = enable
        // A disabled send button stays visible but fades to 40% opacity.
        sendImageView.alpha = if (enable) 1.0f else 0.4f
    }

    override fun getPresenter(): BasePresenter {
        return mPresenter
    }

    override fun setShowDimView(show: Boolean) {
        dimView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun clearComments() {
        mAdapter?.clearComments()
    }

    override fun getComments(): ArrayList<Comment> {
        // Returns whatever list the adapter currently holds; throws if called before onCreate.
        return mAdapter!!.getContent()
    }

    override fun setShowViewActivityLayout(show: Boolean) {
        viewActivityLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun getActivity(): Activity {
        return this
    }

    override fun updateComment(comment: Comment) {
        mAdapter?.updateComment(comment)
    }

    override fun getReplyToTextView(): TextView? {
        return replyToText
    }

    override fun getCancelReplyTextView(): TextView? {
        return cancelReplyText
    }

    override fun getFragment(): Fragment? {
        // Always null because the comments live directly in this activity, not in a fragment.
        return null
    }

    override fun getExpandIcon(): ImageView? {
        return expandImageView
    }

    override fun getLockIcon(): ImageView? {
        return lockImageView
    }

    override fun setShowReplyingToLayout(show: Boolean) {
        replyingToCommentLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setReplyingToLayoutBackgroundColor(color: Int) {
        replyingToCommentLayout.setBackgroundColor(color)
    }

    override fun getCommentsRecyclerView(): RecyclerView? {
        return recyclerView
    }

    override fun getCommentsAdapter(): CommentsAdapter? {
        return mAdapter
    }

    /*===========================================================
    *
    *
    *               EVENTS
    *
    *
    * ===========================================================*/

    @Subscribe
    fun onReplyToUserCommentEventStarted(replyToUserCommentStartedEvent: ReplyToUserCommentStartedEvent) {
        mPresenter.onReplyStarted(replyToUserCommentStartedEvent)
    }

    @Subscribe
    fun onKeyboardShowEvent(keyboardShowEvent: KeyboardShowEvent) {
        mPresenter.onKeyboardShowEvent(keyboardShowEvent)
    }

    @Subscribe
    fun onDialogItemClickedEvent(event: DialogItemClickedEvent) {
        // Dialog choices go to the adapter, not the presenter, because the adapter handles per-row
        // actions.
        mAdapter?.onDialogItemClickedEvent(event)
    }

    @Subscribe
    fun onEditCommentEvent(event: EditCommentEvent) {
        mPresenter.onEditCommentEvent(event)
    }

    /*===========================================================
    *
    *
    *               PRESENTERS
    *
    *
    * ===========================================================*/

    var mAttachmentsPresenter: AttachmentsPresenter = AttachmentsPresenter(this)
    /**
     * Property initializers run in declaration order at construction, before onCreate.
     * mAttachmentsPresenter must stay declared above this line; if swapped, it would still be null
     * when passed in here.
     */
    var mPresenter: CommentsPresenter = CommentsPresenter(this, mAttachmentsPresenter)

    /*===========================================================
     *
     *
     *               LISTENERS
     *
     *
     * ===========================================================*/


    @OnClick(R.id.sendImageView)
    fun onSendCommentsClicked(view: View) {
        // Posts the text as it is at click time; the presenter gets a plain string without spans.
        mPresenter.onPostCommentClicked(editTextMessage.text.toString())
    }

    @OnClick(R.id.lockImageView)
    fun onPrivateCommentsClicked(view: View) {
        mPresenter.onPrivateCommentsClicked()
    }

    @OnClick(R.id.expandImageView)
    fun onExpandClicked(view: View) {
        mPresenter.onExpandClicked()
    }

    @OnClick(R.id.addMediaImageView)
    fun onAttachMediaClicked(view: View) {
        // Attachments join a reply while the presenter reports a reply in progress, and a new
        // top-level comment otherwise.
        mAttachmentsPresenter.onAttachMediaClicked(if (mPresenter.isReplyingToUser)
            AttachmentDestination.Reply
        else
            AttachmentDestination.Comment)
    }

    @OnClick(R.id.viewActivityLayout)
    fun onViewActivityLayoutClicked(view: View) {
        mPresenter.onViewActivityLayoutClicked()
    }

    /*===========================================================
     *
     *
     *               VIEWS
     *
     *
     * ===========================================================*/

    @BindView(R.id.list)
    lateinit var recyclerView: RecyclerView
    /**
     * As a lateinit, editTextMessage throws UninitializedPropertyAccessException if read before
     * binding. This affects the TextWatcher setup, the click handlers and getEditText.
     */
    @BindView(R.id.editTextMessage)
    lateinit var editTextMessage: CustomEditText
    @BindView(R.id.sendImageView)
    lateinit var sendImageView: Button
    @BindView(R.id.postLayout)
    lateinit var postLayout: LinearLayout
    @BindView(R.id.sendProgressBar)
    lateinit var sendProgressBar: ProgressBar
    @BindView(R.id.emptyLayout)
    lateinit var emptyLayout: RelativeLayout
    @BindView(R.id.emptyTextView)
    lateinit var emptyTextView: TextView
    @BindView(R.id.emptyLayoutProgressBar)
    lateinit var emptyLayoutProgressBar: AVLoadingIndicatorView
    @BindView(R.id.attachmentsViewLayout)
    lateinit var attachmentsViewLayout: AttachmentsView
    @BindView(R.id.addMediaImageView)
    lateinit var addMediaImageView: ImageView
    @BindView(R.id.dimView)
    lateinit var dimView: View
    @BindView(R.id.viewActivityLayout)
    lateinit var viewActivityLayout: RelativeLayout
    @BindView(R.id.replyToText)
    lateinit var replyToText: TextView
    @BindView(R.id.cancelReplyText)
    lateinit var cancelReplyText: TextView
    @BindView(R.id.expandImageView)
    lateinit var expandImageView: ImageView
    /**
     * Shown and tinted by setShowReplyingToLayout and setReplyingToLayoutBackgroundColor while a
     * reply to a user is in progress.
     */
    @BindView(R.id.replyingToCommentLayout)
    lateinit var replyingToCommentLayout: RelativeLayout
    @BindView(R.id.lockImageView)
    lateinit var lockImageView: ImageView

}
