/*
 * Presenter for a comments screen that loads comments into a CommentsView and posts new comments,
 * replies, edits and attachment comments through FuelCycleApi. onCreateChild must run first: it
 * reads the launch bundle and sets up the posting layout. It then starts either the notification
 * path (one comment plus its parent) or the paged activity list, and attaches the scroll listener
 * that fetches later pages. The fields activityId, commentId, parentComment, isEditing,
 * attachmentId and editedCommentId together decide which endpoint a send uses. Loaded lists go
 * through onPostComments, and sent comments go through onPostComment, which restore the buttons,
 * update the view and log analytics.
 */
package com.cyvotor.android.comments.presenter

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast

import com.cyvotor.android.FCApp
import com.cyvotor.android.activity.ActivityDetailActivity
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.Comment
import com.cyvotor.android.api.model.CommentPost
import com.cyvotor.android.api.model.CommentWrapper
import com.cyvotor.android.api.model.CommentsListBean
import com.cyvotor.android.api.model.PrepareVideoUpload
import com.cyvotor.android.attachments.presenter.AttachmentsPresenter
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.comments.CommentsHelper
import com.cyvotor.android.comments.adapter.CommentsAdapter
import com.cyvotor.android.comments.view.CommentsView
import com.cyvotor.android.events.CancelUploadEvent
import com.cyvotor.android.events.CommentPostedEvent
import com.cyvotor.android.events.EditCommentEvent
import com.cyvotor.android.events.KeyboardShowEvent
import com.cyvotor.android.events.ReplyToUserCommentFinishedEvent
import com.cyvotor.android.events.ReplyToUserCommentStartedEvent
import com.cyvotor.android.helper.AttachmentsHelper
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.CommentType
import com.cyvotor.android.helper.HtmlHelper
import com.cyvotor.android.helper.KeyboardHelper
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.helper.RequestBodyHelper
import com.cyvotor.android.helper.SortType
import com.cyvotor.android.library.R
import com.cyvotor.android.view.CustomEditText

import java.io.File
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func2
import rx.schedulers.Schedulers

/**
 * Takes the view it drives and the AttachmentsPresenter whose attachments list supplies the files
 * for new comments and replies.
 */
class CommentsPresenter(view: CommentsView, attachmentsPresenter: AttachmentsPresenter) : BasePresenter(view) {

    /**
     * Written into the input box after a successful post to clear it.
     */
    private val EMPTY_TEXT = ""

    var mView: CommentsView = view

    val TAG = CommentsPresenter::class.java.simpleName

    private var mAttachmentPresenter: AttachmentsPresenter = attachmentsPresenter

    var comments = ArrayList<Comment>()

    var activityId: String? = null
    /**
     * Read from the bundle; when non-null the screen counts as opened from a notification, and
     * loadCommentById fetches this comment instead of the activity list.
     */
    private var commentId: String? = null
    /**
     * Set by onEditCommentEvent and read by editComment as the id of the comment being changed.
     */
    private var editedCommentId: String? = null
    private var replyUserName: String? = null
    /**
     * When non-null, onPostCommentClicked sends a reply to this comment instead of a top-level
     * comment; onReplyingDone sets it back to null.
     */
    var parentComment: Comment? = null
    var loadActivityComments = true

    /**
     * -1 means no scroll target; any value of 0 or more is scrolled to after a load and after
     * posting.
     */
    private var positionInList = -1
    /**
     * Kept so isPrivateCommentToastShowing can tell whether the last privacy toast is still on
     * screen.
     */
    var privateToast: Toast? = null
    /**
     * Set by onPostAttachmentCommentClicked; when non-null, editComment uses the attachment edit
     * endpoint and onPostComment tags the comment as Gallery.
     */
    private var attachmentId: String? = null

    // PUBLIC VARIABLES ==========================================================================
    var isReplyingToUser: Boolean = false
    var isEditing: Boolean = false

    /**
     * Only used to build analytics properties; onPostComment derives it and otherwise keeps the
     * previous value.
     */
    var commentType: CommentType? = null
    /**
     * Compared as the string "true"; any other non-null value counts as user content.
     */
    var isModContentString: String? = null
    var isPrivateCommentsEnabled: Boolean = false
    var isCommentingEnabled: Boolean = true

    //comments pagination
    var loading: Boolean = false
    /**
     * These three are recomputed from the layout manager on each downward scroll and compared to
     * decide when to fetch the next page.
     */
    var visibleItemCount: Int = 0
    var totalItemCount: Int = 0
    var pastVisibleItems: Int = 0

    /**
     * Set after each page load to whether that page came back empty; while true, the scroll
     * listener stops requesting pages.
     */
    var noMoreComments = false
    /**
     * Sort key sent to getContentComments; onOptionMenuSelected switches it between "date",
     * "popularity" and "likes".
     */
    private var currentSort = "date"

    /**
     * Reads the launch options, applies them to the view and starts the first load. The scroll
     * listener is attached last, after the initial request has already set loading, so the first
     * page cannot be requested twice.
     */
    override fun onCreateChild(bundle: Bundle?) {
        activityId = bundle?.getString("activityId")
        loadActivityComments = bundle?.getBoolean("loadActivityComments", true)!!
        replyUserName = bundle?.getString("userName")
        positionInList = bundle?.getInt("positionInList", -1)!!
        commentId = bundle?.getString("commentId")
        isModContentString = bundle?.getString("isModContent", null)
        isPrivateCommentsEnabled = bundle?.getBoolean("privateCommentsEnabled")!!
        isCommentingEnabled = bundle?.getBoolean("isCommentingEnabled", true)!!

        val isPostingAttachmentEnabled: Boolean = bundle?.getBoolean("isPostingAttachmentEnabled", true)!!
        val parentCommentId: String? = bundle?.getString("parentCommentId")

        // A bare Comment is made only to carry the parent id on the next line; loadCommentById and
        // replyComment read just its id.
        if (parentCommentId != null) {
            parentComment = Comment()
        }

        parentComment?.id = Integer.parseInt(parentCommentId)

        // Goes through the read-only check, so a read-only user never gets the posting layout even
        // if commenting is enabled.
        setShowPostingLayout(isCommentingEnabled)

        setEnablePostingAttachment(isPostingAttachmentEnabled)

        // The notification path wins: when a commentId is present, the activity list is not loaded
        // even if loadActivityComments is true.
        if (isComingFromNotificationView) {
            handleLaunchingCommentsFromNotifications()
        } else if (loadActivityComments) {
            loadActivityComments(mView?.commentsAdapter!!, true, true)
        }

        if (replyUserName != null) {
            setReplyUsername(replyUserName!!)
        }
        setShowPrivateComments(isPrivateCommentsEnabled)
        // Send stays disabled until onCommentTextChanged sees non-blank text.
        mView?.setEnableCommentsButton(false)

        //comments pagination
        setupPagination()

        if (FCApp.getAnalyticsManager() != null) {
            FCApp.getAnalyticsManager()?.logEvent(EventDetails(EventName.COMMENTS_VIEW))
        }
    }

    override fun getActionBarTitle(): String? {
        return (mView?.baseActivity?.resources?.getString(R.string.comments_title))
    }

    override fun onReadOnlyAccess() {
        setShowPostingLayout(false)
    }

    override fun onApiError(error: String) {}

    private fun handleLaunchingCommentsFromNotifications() {
        loadCommentById()
        mView?.setShowPostingLayout(false)
        mView?.setShowViewActivityLayout(true)
    }

    private fun setReplyUsername(userName: String) {
        val commentInput: String = String.format("@%s", userName)
        mView?.setCommentEditText(commentInput)
    }

    /**
     * Hiding is always applied; showing is applied only when not read-only. Example: isReadOnly
     * true and show true skips the call, so the layout keeps its current state.
     */
    private fun setShowPostingLayout(show: Boolean) {
        if (!isReadOnly || !show) {
            mView?.setShowPostingLayout(show)
        }
    }

    private val isComingFromNotificationView: Boolean
        get() {
            return commentId != null
        }

    private fun setShowPrivateComments(show: Boolean) {
        mView?.lockIcon?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Swaps the send button for a progress bar while a request is in flight, and swaps them back
     * when show is false.
     */
    internal fun onShowLoadingPostingComment(show: Boolean) {
        mView?.setShowSendProgressBar(show)
        mView?.setEnableCommentsButton(!show)
        mView?.setShowSendButton(!show)
    }

    private fun setEnablePostingAttachment(enable: Boolean) {
        mView?.setShowPostAttachmentView(enable)
    }

    /**
     * Fetches the notified comment and, when a parent id was given, its parent in parallel, then
     * shows them as one thread.
     */
    private fun loadCommentById() {
        onPreLoadComments()
        mView?.setEnableCommentsButton(false)
        mView?.setShowLoadingComments(true)

        // With no parent, an already-available empty response fills zip's first slot so zip can
        // still emit once; its content is ignored because the parent check below is skipped.
        var obs1: Observable<ApiResponse<CommentWrapper>> = Observable.just(ApiResponse<CommentWrapper>()).observeOn((AndroidSchedulers.mainThread()))
        if (parentComment != null) {
            obs1 = FuelCycleApi.run { FuelCycleApi.getEndpoints().getContentComment(parentComment?.id.toString()).subscribeOn(Schedulers.newThread()) }
        }

        val obs2: Observable<ApiResponse<CommentWrapper>> = FuelCycleApi.run { FuelCycleApi.getEndpoints().getContentComment(commentId!!).subscribeOn(Schedulers.newThread()) }

        // zip waits for both responses and calls this function once; all list building happens
        // inside it, and its Unit result is only used to trigger the subscriber.
        Observable.zip(obs1, obs2, Func2<ApiResponse<CommentWrapper>, ApiResponse<CommentWrapper>, Unit> { parentCommentResponse, childCommentResponse ->
            var listOfComments: ArrayList<Comment> = ArrayList()

            if (parentComment != null) {
                if (parentCommentResponse?.data?.comment != null) {
                    // The parent goes first and the child is appended, so
                    // assignSubCommentsToParentComments can nest the child under its parent.
                    listOfComments = arrayListOf(parentCommentResponse.data!!.comment!!)
                }
            }

            if (childCommentResponse?.data!!.comment != null) {
                listOfComments.add(childCommentResponse!!.data!!.comment!!)
            }

            if (!listOfComments.isEmpty()) {
                onPostComments(CommentsHelper.assignSubCommentsToParentComments(listOfComments), true)

                if (positionInList >= 0) {
                    mView?.scrollToPosition(positionInList)
                }
            } else {
                mView?.setShowEmptyView(true)
                mView?.setShowLoadingComments(false)
                mView?.setEmptyViewText(mView.baseActivity.getString(R.string.no_comments))
            }
        })
                .subscribe({ mView?.setEnableCommentsButton(true) }, Throwable::printStackTrace)
    }

    /**
     * Loads the next page when the last item comes into view. Example: 10 visible children with
     * the first visible at position 40 and 50 items in total gives 10 + 40 >= 50, so a page is
     * fetched.
     */
    private fun setupPagination() {
        mView?.commentsRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                // Only downward scrolls can trigger a fetch; scrolling up never loads.
                if (dy > 0) {
                    visibleItemCount = mView?.commentsRecyclerView?.layoutManager!!.childCount
                    totalItemCount = mView?.commentsRecyclerView?.layoutManager!!.getItemCount()
                    pastVisibleItems = (mView?.commentsRecyclerView?.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

                    if (!loading && !noMoreComments && visibleItemCount + pastVisibleItems >= totalItemCount) {
                        // Appends a page: nothing is cleared and the list is not scrolled to the
                        // top.
                        loadActivityComments(mView?.commentsAdapter!!, false, false)
                    }
                }
            }
        })
    }

    /**
     * Requests one page of up to 50 comments, starting at the adapter's current item count as the
     * offset. Example: with 50 items shown, the next request starts at 50.
     */
    private fun loadActivityComments(adapter: CommentsAdapter, isClearingPreviousLoadedComments: Boolean,
                                     isScrollingToTop: Boolean) {
        //must have an ID
        if (activityId == null) {
            Toast.makeText(mView.baseActivity, mView.baseActivity.getString(R.string.comments_error), Toast.LENGTH_LONG).show()
            return
        }
        // Blocks the scroll listener from starting another page while this one is pending; it is
        // reset on both success and error.
        loading = true
        onPreLoadComments()
        mView?.setEnableCommentsButton(false)
        mView?.setShowLoadingComments(true)
        // Clearing happens before the request below reads adapter.getItemCount() for its offset.
        if (isClearingPreviousLoadedComments) {
            mView?.comments!!.clear()
            mView?.commentsAdapter?.notifyDataSetChanged()
        }

        FuelCycleApi.run { FuelCycleApi.getEndpoints().getContentComments(activityId!!, currentSort, adapter.getItemCount(), 50) }
                .doOnError {
                    mView?.setShowLoadingComments(false)
                    mView?.setEnableCommentsButton(isCommentingEnabled)
                    Toast.makeText(mView.baseActivity, mView.baseActivity.getString(R.string.comments_error), Toast.LENGTH_LONG).show()
                }
                .subscribe((object : Action1<ApiResponse<CommentsListBean>> {
                    override fun call(commentsListBeanApiResponse: ApiResponse<CommentsListBean>) {
                        // A missing comments list is treated as an empty page.
                        val comments = commentsListBeanApiResponse.data?.comments ?: ArrayList<Comment>()
                        onPostComments(CommentsHelper.assignSubCommentsToParentComments(comments), isScrollingToTop)

                        // The empty view is shown only when the adapter holds nothing, so an empty
                        // later page leaves the already shown comments visible.
                        if (comments.isEmpty()) {
                            if (mView.getCommentsAdapter()?.getItemCount() == 0) {
                                mView.setShowEmptyView(true)
                                mView.setShowLoadingComments(false)
                                mView.setEmptyViewText(mView.getBaseActivity().getString(R.string.no_comments))
                            }
                        } else if (positionInList >= 0) {
                            mView.scrollToPosition(positionInList)
                        }


                        // This is reassigned on every load, so a reload after a sort change that
                        // returns comments turns paging back on.
                        noMoreComments = comments.isEmpty()
                        if (FCApp.getAnalyticsManager() != null) {
                            FCApp.getAnalyticsManager()?.logEvent(EventDetails(EventName.LOADED_COMMENTS)
                                    .withProperties(EventProperty.getLoadedCommentsProperties(commentsListBeanApiResponse.data!!.totalCommentsCount!!)))
                        }
                        loading = false
                    }
                }), {
                    it.printStackTrace()
                    loading = false
                })
    }

    /**
     * Used for activity and notification lists, which have no originating attachment.
     */
    private fun onPostComments(comments: ArrayList<Comment>, isScrollingToTop: Boolean) {
        onPostComments(null, comments, isScrollingToTop)
    }

    /**
     * Hands the list to the view, tagged with the attachment it belongs to if any, and restores
     * the loading and send-button state.
     */
    private fun onPostComments(attachmentId: String?, comments: ArrayList<Comment>, isScrollingToTop: Boolean) {
        Logger.i(TAG, String.format("onPostComments: %s", comments.size))
        mView?.onCommentsLoaded(attachmentId, comments)
        mView?.setShowLoadingComments(false)
        mView?.setEnableCommentsButton(isCommentingEnabled)
        // The adapter is refreshed only when the list has items.
        if (!comments?.isEmpty()!!) mView?.commentsAdapter?.notifyDataSetChanged()

        // The scroll to the top runs 800 ms later through a Handler, not at once.
        if (isScrollingToTop) Handler().postDelayed({ mView.scrollToPosition(0) }, 800L)

    }

    private fun onPreLoadComments() {
        mView?.setShowLoadingComments(true)
        mView?.setEnableCommentsButton(false)
    }

    internal
    /**
     * Runs after the server accepts a new or edited comment. It updates the list, clears the input
     * and hides the keyboard, then broadcasts or logs the change.
     */
    fun onPostComment(comment: Comment, isEditing: Boolean) {
        onShowLoadingPostingComment(false)
        if (isEditing) mView?.updateComment(comment) else mView?.addComment(comment)
        mView?.setCommentEditText(EMPTY_TEXT)
        mView?.removeAttachments()
        KeyboardHelper.hideSoftKeyboard(mView.baseActivity)
        mView?.setShowEmptyView(false)

        //scroll to new comment
        if (positionInList >= 0) mView?.scrollToPosition(positionInList) else if (!isReplyingToUser) mView?.scrollToPosition(0)

        mView?.onCommentPosted()
        mView?.setEnableCommentsButton(true)

        // Example: isModContentString "true" gives Mode_Activity and "false" gives User_Activity;
        // null with an attachmentId set gives Gallery; otherwise the previous value stays.
        if (isModContentString != null) {
            commentType = if (isModContentString == "true") CommentType.Mode_Activity else CommentType.User_Activity
        } else if (attachmentId != null) {
            commentType = CommentType.Gallery
        }

        // New comments broadcast the activity's updated comment count on the bus; edits log
        // EDITED_COMMENT instead. POSTED_COMMENT below is logged in both cases.
        if (!isEditing) BusProvider.post(CommentPostedEvent(activityId,
                CommentsHelper.getCommentsCounts(mView?.comments!!))) else if (FCApp.getAnalyticsManager() != null) {
            FCApp.getAnalyticsManager()?.logEvent(EventDetails(EventName.EDITED_COMMENT)
                    .withProperties(EventProperty.getPostedCommentProperties(commentType!!, comment)))
        }

        // After posting on a notification screen, the posting layout is hidden again.
        if (isComingFromNotificationView) {
            setShowPostingLayout(false)
        }

        if (FCApp.getAnalyticsManager() != null) {
            FCApp.getAnalyticsManager()?.logEvent(EventDetails(EventName.POSTED_COMMENT)
                    .withProperties(EventProperty.getPostedCommentProperties(commentType!!, comment)))
        }
    }

    /**
     * Chains one upload observable per file with concatWith, so each starts only after the
     * previous one completes. An empty list leaves Observable.empty, which completes without
     * calling the action.
     */
    internal fun uploadVideosIfNeeded(commentId: String, files: List<File>, totalFiles: Int) {
        var concatObs: Observable<PrepareVideoUpload> = Observable.empty()

        // uploads are chained so that the files are sent one after another
        files.asSequence()
                .map(CommentsPresenterUploadVideosIfNeededClosure(commentId))
                .forEach { concatObs = concatObs.concatWith(it) }

        // The action gets the file list, the total, the comment id and a counter starting at 0.
        concatObs.subscribe(PrepareVideoUploadAction(this, files, totalFiles, AtomicReference(0), commentId),
                PrepareVideoUploadErrorHandler)
    }

    /**
     * Creates a top-level comment. The request sends the activity id and message twice, an
     * attachment count of "0" and an empty file list. The attachments are handed to
     * PostActivityCommentHandler only after the server returns the created comment.
     */
    private fun postActivityComment(message: String) {
        BusProvider.post(CancelUploadEvent(false))
        Logger.i(TAG, String.format("postActivityComment: id: %s, message: %s", activityId, message))
        mView?.setEnableCommentsButton(false)
        onShowLoadingPostingComment(true)

        // The attachments are copied so that later changes to the presenter's list do not affect
        // this post.
        val postFiles = ArrayList(mAttachmentPresenter.attachments)
        val activityIdBody = RequestBodyHelper.constructResponseBodyParameter(activityId!!)
        val messageBody = RequestBodyHelper.constructResponseBodyParameter(message)
        val activityIdBody2 = RequestBodyHelper.constructResponseBodyParameter(activityId!!)
        val messageBody2 = RequestBodyHelper.constructResponseBodyParameter(message)
        val nonVideoFiles = AttachmentsHelper.getNonVideoFiles(postFiles)
        val attachmentCountBody = RequestBodyHelper.constructResponseBodyParameter("0")
        // Privacy comes from the lock icon's tag, which onPrivateCommentsClicked switches between
        // "locked" and "unlocked".
        val isPrivateComment = mView.lockIcon?.tag == "locked"
        var comment: Comment? = null

        FuelCycleApi.run {
            FuelCycleApi.getEndpoints().postComment(
                    activityIdBody,
                    messageBody,
                    attachmentCountBody,
                    activityIdBody2,
                    messageBody2,
                    isPrivateComment, ArrayList())
        }
                .subscribe({ commentPostApiResponse ->
                    comment = commentPostApiResponse.data?.comment
                    if (comment != null) {
                        // The file lists are wrapped in mutable holders as the handler's
                        // constructor expects; the first holder starts empty.
                        PostActivityCommentHandler(this, Ref.ObjectRef(), Ref.ObjectRef<ArrayList<File>>().apply { element = nonVideoFiles },
                                Ref.ObjectRef<ArrayList<File>>().apply { element = postFiles }).call(commentPostApiResponse)
                    } else {
                        onShowLoadingPostingComment(false)
                    }
                }, Throwable::printStackTrace)
    }

    /**
     * Works like postActivityComment but sends the parent's id, and takes privacy from the parent
     * comment instead of the lock icon.
     */
    private fun replyComment(message: String) {
        BusProvider.post(CancelUploadEvent(false))
        mView?.setEnableCommentsButton(false)
        onShowLoadingPostingComment(true)

        val postFiles = ArrayList(mAttachmentPresenter.attachments)
        val activityIdBody = RequestBodyHelper.constructResponseBodyParameter(activityId!!)
        val parentCommentIdBody = RequestBodyHelper.constructResponseBodyParameter(parentComment?.id.toString())
        val messageBody = RequestBodyHelper.constructResponseBodyParameter(message)
        val activityIdBody2 = RequestBodyHelper.constructResponseBodyParameter(activityId!!)
        val messageBody2 = RequestBodyHelper.constructResponseBodyParameter(message)
        val nonVideoFiles = AttachmentsHelper.getNonVideoFiles(postFiles)
        val attachmentCountBody = RequestBodyHelper.constructResponseBodyParameter("0")
        // A reply to a private comment is sent as private; with no parent it is public.
        val isPrivateComment = parentComment != null && parentComment?.isPrivateComment!!
        var comment: Comment? = null

        FuelCycleApi.run {
            FuelCycleApi.getEndpoints().replyComment(
                    activityIdBody,
                    parentCommentIdBody,
                    messageBody,
                    attachmentCountBody,
                    activityIdBody2,
                    messageBody2,
                    isPrivateComment, ArrayList())
        }
                .subscribe({ commentPostApiResponse ->
                    comment = commentPostApiResponse.data?.comment
                    if (comment != null) {
                        // The file lists are passed in AtomicReference holders; the first holder
                        // starts empty.
                        ReplyCommentHandler(this, AtomicReference(), AtomicReference(nonVideoFiles), AtomicReference(postFiles)).call(commentPostApiResponse)
                    } else {
                        onShowLoadingPostingComment(false)
                    }
                }, Throwable::printStackTrace)
    }

    /**
     * Sends the new text for editedCommentId. On success it updates the row in place and leaves
     * edit mode; when the response reports an error, it only restores the send button.
     */
    private fun editComment(message: String) {
        mView?.setEnableCommentsButton(false)
        onShowLoadingPostingComment(true)

        var request: Observable<ApiResponse<CommentPost?>> = FuelCycleApi.getEndpoints().editComment(activityId!!, editedCommentId!!, message)

        //change endpoint if there's an originating attachmentID
        if (attachmentId != null) {
            // When the edit started from an attachment screen, the attachment-specific edit
            // endpoint is used with the same comment id and message.
            request = FuelCycleApi.getEndpoints().editContentAttachmentComment(activityId!!, attachmentId!!, editedCommentId!!, message)
        }

        FuelCycleApi.run { request }.subscribe((object : Action1<ApiResponse<CommentPost?>> {
            override fun call(commentPostApiResponse: ApiResponse<CommentPost?>) {
                Logger.i(TAG, String.format("Replied comment:%s", commentPostApiResponse.data?.comment?.id))
                if (!commentPostApiResponse.error) {
                    onPostComment(commentPostApiResponse.data!!.comment!!, true)
                    toggleCommentingMode(false)
                } else {
                    onShowLoadingPostingComment(false)
                }
            }
        }), Throwable::printStackTrace)
    }

    /**
     * Enters or leaves reply/edit mode. While in the mode, the input is single-line, the cursor
     * goes to the end, and both the IME Done action and the back key leave the mode. Leaving goes
     * through onReplyingDone, which resets all reply and edit state.
     */
    internal fun toggleCommentingMode(isCommenting: Boolean) {

        isReplyingToUser = isCommenting
        val editorActionListener: TextView.OnEditorActionListener = object: TextView.OnEditorActionListener {
          override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
              Logger.i(TAG, String.format("OnEditorActionListener: %s", actionId))
              //use code in case of custom ids
              when (actionId and EditorInfo.IME_MASK_ACTION) {
                  EditorInfo.IME_ACTION_DONE -> if (isCommenting) toggleCommentingMode(false)

              }
              // The key event is always consumed, so the editor never applies its own default Done
              // handling.
              return true
          }
      }

        mView.getEditText().setOnBackListener(object: CustomEditText.OnBackListener {
            override fun onBackClicked() {
              // Listeners installed while leaving the mode capture isCommenting as false, so they
              // do nothing until the mode is entered again.
              if (isCommenting) {
                  Logger.i(TAG, "onBackClicked")
                  toggleCommentingMode(false)
              }
            }
        })

        mView.editText.imeOptions = EditorInfo.IME_ACTION_DONE
        mView.editText.setSingleLine(isCommenting)
        mView.editText.setSelection(mView.editText.text.toString().length)
        mView.editText.setOnEditorActionListener(editorActionListener)
        if (!isCommenting) {
            onReplyingDone()
            Logger.i(TAG, String.format("toggleReplyMode OnEditorActionListener: %s", isReplyingToUser))
        }
        if (isPrivateCommentsEnabled) {
            // While replying or editing, the lock icon is hidden, because a reply takes its
            // privacy from the parent comment.
            mView?.lockIcon?.setVisibility(if (isReplyingToUser) View.GONE else View.VISIBLE)
        }
    }

    /**
     * Clears the parent, the editing flag and the input text, hides the keyboard, and announces
     * the end of the reply on the bus. On a notification screen the posting layout is hidden
     * again.
     */
    fun onReplyingDone() {
        if (isComingFromNotificationView) {
            setShowPostingLayout(false)
        }
        parentComment = null
        isEditing = false
        mView.setCommentEditText("")
        isReplyingToUser = false
        KeyboardHelper.hideSoftKeyboard(mView.baseActivity)
        mView.getEditText().setSingleLine(false)
        BusProvider.post(ReplyToUserCommentFinishedEvent())
        mView.setShowReplyingToLayout(false)
    }

    /**
     * isBlank counts whitespace-only text as empty. Example: "  " keeps send disabled, while " a"
     * enables it.
     */
    fun onCommentTextChanged(text: String) {
        Logger.i(TAG, String.format("Is null or empty: %s", text.isBlank()))
        mView.setEnableCommentsButton(!text.isBlank())
    }

    /**
     * Ignores the request and result codes and shows the keyboard again 500 ms later; it returns
     * whether the delayed task was queued.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return mView.getEditText().postDelayed({ KeyboardHelper.showKeyboard(mView.getBaseActivity(), mView.getEditText(), true) }, 500)
    }

    fun onBackPressed() {
        toggleCommentingMode(false)
    }

    fun onReplyStarted(replyToUserCommentStartedEvent: ReplyToUserCommentStartedEvent) {
        if (isComingFromNotificationView && !isReadOnly) {
            setShowPostingLayout(true)
        }
        parentComment = replyToUserCommentStartedEvent.parentComment
        val commentInput = String.format("@%s ", replyToUserCommentStartedEvent.userName)
        mView.setCommentEditText(commentInput)
        toggleCommentingMode(true)
        KeyboardHelper.showKeyboard(mView.baseActivity, mView.editText)
        // This is set after toggleCommentingMode installs its own listener and replaces it, so
        // Done sends the reply instead of just leaving the mode.
        mView.editText.setOnEditorActionListener { textView, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onPostCommentClicked(mView.editText.text.toString())
            }
            true
        }
        mView.setShowReplyingToLayout(true)
        mView.setReplyingToLayoutBackgroundColor(Color.parseColor(MyPreferences.getThemeColor()))
        mView.replyToTextView?.text = String.format(mView.baseActivity.getString(R.string.replying_to), parentComment?.author?.username)
        // Cancelling a reply hides the banner and leaves the mode, which clears the parent and the
        // text.
        mView.cancelReplyTextView?.setOnClickListener {
            mView.setShowReplyingToLayout(false)
            toggleCommentingMode(false)
        }
    }

    /**
     * Loads the comment's text, converted from HTML, into the input and enters edit mode.
     * isEditing is set before the toggle, because entering the mode does not reset it.
     */
    fun onEditCommentEvent(event: EditCommentEvent) {
        Logger.i(TAG, String.format("onEditCommentEvent: %s", event.comment.id))
        if (isComingFromNotificationView && !isReadOnly) {
            setShowPostingLayout(true)
        }
        editedCommentId = java.lang.String.valueOf(event.comment.id)
        mView.setCommentEditText(HtmlHelper.fromHtml(event.comment.message)!!)
        mView.editText.setSelection(mView.editText.text.toString().length)
        KeyboardHelper.showKeyboard(mView.baseActivity, mView.editText)
        isEditing = true
        toggleCommentingMode(true)
    }

    /**
     * Loads the comments on one attachment without nesting sub-comments and always scrolls to the
     * top; the caller keeps the returned Subscription.
     */
    fun loadAttachmentComments(attachmentId: String): Subscription {
        Logger.i(TAG, String.format("loadAttachmentComments: %s", attachmentId))
        onPreLoadComments()

        return FuelCycleApi.run { FuelCycleApi.getEndpoints().getContentAttachmentComments(attachmentId) }
                .subscribe((object : Action1<ApiResponse<CommentsListBean>> {
                    override fun call(commentsListBeanApiResponse: ApiResponse<CommentsListBean>) {
                        Logger.i(TAG, String.format("LoadedComments: %s", commentsListBeanApiResponse.data?.comments?.size))
                        val comments: ArrayList<Comment> = if (commentsListBeanApiResponse.data?.comments != null)
                            commentsListBeanApiResponse.data!!.comments!!
                        else
                            ArrayList()
                        onPostComments(attachmentId, comments, true)
                    }
                }), Throwable::printStackTrace)
    }

    /**
     * The attachment id is stored first, so a later edit uses the attachment endpoint and the post
     * is tagged as Gallery. Only an exactly empty message is rejected here.
     */
    fun onPostAttachmentCommentClicked(message: String, attachmentId: String) {
        this.attachmentId = attachmentId
        if (message.isEmpty()) {
            Toast.makeText(mView.baseActivity, mView.baseActivity.getString(R.string.comment_message_empty), Toast.LENGTH_LONG).show()
        } else {
            if (isEditing) editComment(message) else postAttachmentComment(message, attachmentId)
        }
    }

    fun postAttachmentComment(message: String, attachmentId: String) {
        Logger.i(TAG, String.format("postAttachmentComment: id: %s, message: %s", attachmentId, message))
        onShowLoadingPostingComment(true)

        val activityIdBody = RequestBodyHelper.constructResponseBodyParameter(activityId!!)
        val attachmentIdBody = RequestBodyHelper.constructResponseBodyParameter(attachmentId)
        val messageBody = RequestBodyHelper.constructResponseBodyParameter(message)
        val attachmentIdBody2 = RequestBodyHelper.constructResponseBodyParameter(attachmentId)
        val messageBody2 = RequestBodyHelper.constructResponseBodyParameter(message)
        // Example: with 3 files attached the count part is "3"; with none it is "0".
        val attachmentCountBody = RequestBodyHelper.constructResponseBodyParameter(if (mAttachmentPresenter.attachments.isEmpty()) "0" else mAttachmentPresenter.attachments.size.toString())
        // Unlike top-level comments and replies, attachment comments send their files as multipart
        // parts in the same request.
        val attachmentParts = AttachmentsHelper.convertFilesToMultiParts(mAttachmentPresenter.attachments)

        FuelCycleApi.run {
            FuelCycleApi.getEndpoints().postAttachmentComment(
                    activityIdBody,
                    attachmentIdBody,
                    messageBody,
                    attachmentCountBody,
                    attachmentIdBody2,
                    messageBody2,
                    ArrayList(attachmentParts))
        }
                .subscribe((object : Action1<ApiResponse<CommentPost>> {
                    override fun call(commentPostApiResponse: ApiResponse<CommentPost>) {
                        Logger.i(TAG, String.format("Post comments Error Message: %s", commentPostApiResponse.errorMessage))
                        // The comment is added only after the server response arrives.
                        onPostComment(commentPostApiResponse.data?.comment!!, false)
                    }
                }), Throwable::printStackTrace)
    }

    /**
     * An unknown item id keeps the current sort, but the analytics event and the reload still
     * happen.
     */
    fun onOptionMenuSelected(itemId: Int) {
        if (itemId == R.id.itemDate) {
            currentSort = "date"
        } else if (itemId == R.id.itemPopularity) {
            currentSort = "popularity"
        } else if (itemId == R.id.itemLikes) {
            currentSort = "likes"
        }

        if (FCApp.getAnalyticsManager() != null) {
            FCApp.getAnalyticsManager()?.logEvent(EventDetails(EventName.CHANGED_SORTING)
                    .withProperties(EventProperty.getChangedSortingProperties(currentSort, SortType.Member_Forum)))
        }

        if (mView.getCommentsAdapter() != null) {
            // Reloads from offset 0 with the list cleared and scrolled to the top, so pages from
            // the old sort are not mixed with the new one.
            loadActivityComments(mView.commentsAdapter!!, true, true)
        }
    }

    /**
     * Toggles the lock icon between "locked" and "unlocked". A tap is ignored while the previous
     * privacy toast is still showing, but the analytics event is logged either way.
     */
    fun onPrivateCommentsClicked() {
        if (mView.lockIcon?.tag == "unlocked" && !isPrivateCommentToastShowing()) {
            mView.lockIcon?.setImageResource(R.drawable.icon_padlock_locked)
            mView.lockIcon?.tag = "locked"
            privateToast = Toast.makeText(mView.baseActivity, mView.baseActivity.getString(R.string.private_comments_enabled), Toast.LENGTH_LONG)
            privateToast?.show()
        } else if (!isPrivateCommentToastShowing()) {
            mView.lockIcon?.setImageResource(R.drawable.icon_padlock_unlocked)
            mView.lockIcon?.tag = "unlocked"
            privateToast = Toast.makeText(mView.baseActivity, mView.baseActivity.getString(R.string.private_comments_disabled), Toast.LENGTH_LONG)
            privateToast?.show()
        }

        if (FCApp.getAnalyticsManager() != null) {
            FCApp.getAnalyticsManager()?.logEvent(EventDetails(EventName.TOGGLE_PRIVATE_COMMENT))
        }
    }

    fun onExpandClicked() {
    }

    /**
     * Uses the toast view's window visibility as the sign that it is still on screen; before any
     * toast it returns false.
     */
    fun isPrivateCommentToastShowing(): Boolean {
        return if (privateToast != null) {
            privateToast?.view?.windowVisibility == View.VISIBLE
        } else false
    }

    /**
     * Chooses the request in priority order: edit if editing, else reply if a parent is set, else
     * a new top-level comment.
     */
    fun onPostCommentClicked(message: String) {
        if (message.isEmpty()) {
            Toast.makeText(mView.baseActivity, mView.baseActivity.getString(R.string.comment_message_empty), Toast.LENGTH_LONG).show()
        } else {
            if (isEditing) {
                editComment(message)
            } else {
                if (parentComment != null) {
                    replyComment(message)
                } else {
                    postActivityComment(message)
                }
            }
        }
    }

    /**
     * Opens the activity detail screen for the current activityId.
     */
    fun onViewActivityLayoutClicked() {
        var intent: Intent = Intent(mView.baseActivity, ActivityDetailActivity::class.java)
        intent.putExtra("activityId", activityId)
        mView.baseActivity.startActivity(intent)
    }

    /**
     * Dims the content while the soft keyboard is up.
     */
    fun onKeyboardShowEvent(keyboardShowEvent: KeyboardShowEvent) {
        mView.setShowDimView(keyboardShowEvent.isKeyboardShowing)
    }
}
