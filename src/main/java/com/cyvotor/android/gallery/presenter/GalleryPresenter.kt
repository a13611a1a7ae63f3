/*
 * Drives a full-screen attachment gallery. It takes the attachments either from the API, by
 * activity id, or from a JSON array in the start-up bundle, and hands them to the view's pager.
 * Whenever a page becomes current, it clears the comment panel and loads that attachment's
 * comments and details. From those details it shows the like button, the rating bar or the flag
 * menu item. The shared state is currentPosition, which indexes the adapter's content, so
 * onCreateChild must run before any page, rating or like callback. Request subscriptions are
 * stored on each attachment so that page destruction and onDestroy can cancel them.
 */
package com.cyvotor.android.gallery.presenter

import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.widget.EditText
import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.Attachment
import com.cyvotor.android.api.model.Comment
import com.cyvotor.android.api.model.ContentVotingType
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.comments.CommentsHelper
import com.cyvotor.android.comments.view.CommentsView
import com.cyvotor.android.events.DeletedCommentEvent
import com.cyvotor.android.events.GalleryPageDestroyedEvent
import com.cyvotor.android.gallery.view.GalleryView
import com.cyvotor.android.helper.GalleryType
import com.cyvotor.android.helper.KeyboardHelper
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.helper.RatingListener
import com.cyvotor.android.helper.RatingType
import com.cyvotor.android.library.R
import com.google.gson.GsonBuilder
import rx.Subscription

@Suppress("PrivatePropertyName")
class GalleryPresenter(view: GalleryView, commentsView: CommentsView) : BasePresenter(view) {

    /**
     * Chooses the load path in onCreateChild, gates the options menu, and is the first choice of
     * content id when liking.
     */
    internal var activityId: String? = null
    val TAG = "GalleryPresenter"
    internal var mView: GalleryView = view
    private var mCommentsView: CommentsView = commentsView
    /**
     * Index of the page being shown; getCurrentAttachment reads the adapter's content at this
     * index.
     */
    private var currentPosition: Int = 0
    private var numberOfPages: Int = 0
    /**
     * Comment total from the last onCommentsLoaded, used again when a deleted-comment event lowers
     * the title count.
     */
    private var commentsCount = 0
    private var attachments: ArrayList<Attachment>? = null
    /**
     * Stays null until onCreateOptionsMenu inflates the gallery menu, which needs a non-null
     * activityId.
     */
    private var menu: Menu? = null
    private var enableComments = true
    private var galleryType: GalleryType? = null

    override fun onCreateChild(savedInstance: Bundle?) {

        activityId = savedInstance?.getString("activityId")
        // The bundle is required; a null bundle throws at this !!.
        enableComments = savedInstance!!.getBoolean("enableComments", true)

        currentPosition = savedInstance.getInt("position", 0);
        val attachmentId = savedInstance.getInt("attachmentId")
        val galleryTypeString = savedInstance.getString("galleryType");
        val attachmentsString = savedInstance.getString("attachments");
        if (galleryTypeString != null)
            galleryType = GalleryType.valueOf(galleryTypeString)


        setupActionBar(mView.getCustomActionBar());
        setupActionBarTitleText(mView.getCustomTitleActionBar());
        setShowLikeButton(false)

        // The API is used only when there is an activity id and the bundle carries no attachment
        // JSON; otherwise the JSON path runs.
        if (activityId != null && attachmentsString == null) {

            FuelCycleApi.run {
                FuelCycleApi.endpoints.getActivityAttachments(this@GalleryPresenter.activityId!!)
            }
                    .subscribe({
                        this.attachments = it.data?.attachments!!
                        // Moves to the page of the requested attachment. For example, if
                        // attachmentId 42 sits at index 3, currentPosition becomes 3. A miss
                        // returns -1, so the bundle's position is kept.
                        this.attachments!!.indexOfFirst { a -> a.id == attachmentId }.let { i -> if (i >= 0) currentPosition = i }
                        processAttachments(this.attachments!!)
                        if (currentPosition == 0) onAttachmentLoaded(this.attachments!![0]) // other pages load through onPageSelected
                    }, Throwable::printStackTrace)
        } else {
            // Reached when there is no activity id or JSON was supplied, so the bundle must hold a
            // parseable attachment array for this !! to pass.
            val attachmentsArray = GsonBuilder().create().fromJson(attachmentsString, Array<Attachment>::class.java)!!
            this.attachments = attachmentsArray.toCollection(ArrayList<Attachment>())
            processAttachments(ArrayList(this.attachments!!))
            // Loads details for index 0 whatever currentPosition is; an empty array throws here.
            onAttachmentLoaded(this.attachments!![0])
        }


        setActionBarColor(ContextCompat.getColor(mView.getBaseActivity(), R.color.black));
        setActionBarBackButtonColor(ContextCompat.getColor(mView.getBaseActivity(), R.color.white));
        setActionBarTitleColor(ContextCompat.getColor(mView.getBaseActivity(), R.color.white));

        mCommentsView.setEnableCommentsDarkTheme(true)
        mCommentsView.setReplyTextColor(ContextCompat.getColor(mView.baseActivity, R.color.white));
        // The comment posting area, the slider and the adapter's posting flag all follow
        // enableComments.
        setShowPostingLayout(isAttachmentCommentsEnabled())

        FCApp.analyticsManager?.logEvent(EventDetails(EventName.GALLERY_VIEW))
    }

    override fun onReadOnlyAccess() {
        mView.setShowLikeButton(false)
    }

    /**
     * When the user finishes rating, the value is submitted only if the current attachment is not
     * yet rated. If there is no current page, the !! throws.
     */
    private fun setUpRatingListener() = mView.getRatingBar()?.setRatingListener(object : RatingListener {
        override fun finishedRating(value: Int) {
            Logger.i(TAG, String.format("finishedRating:%s", value))
            if (!getCurrentAttachment()!!.isRated) {
                onRatingClicked(getCurrentAttachment()?.id.toString(), value)
            }
        }
    })

    private fun removeRatingListener() = mView.getRatingBar()?.setRatingListener(null)


    /**
     * The bar is disabled while the request runs and re-enabled on success and on failure. After a
     * success, further rating is turned off and the new count is shown when the response has data.
     */
    private fun onRatingClicked(attachmentId: String, rating: Int) {
        mView.ratingBar?.setEnableRating(false)


        FuelCycleApi.run(GalleryPresenterOnRatingClickedClosure(attachmentId, rating))
                .subscribe({ it ->
                    mView.ratingBar?.setEnableRating(true)
                    if (it.data != null)
                        mView.onRatingComplete(it.data!!.ratingCount!!)
                    mView.ratingBar?.setRatingEnabled(false)

                    FCApp.analyticsManager?.logEvent(EventDetails(EventName.POSTED_RATING)
                            .withProperties(EventProperty.getRatingProperties(RatingType.Attachment, rating)))

                }, { it ->
                    mView.ratingBar?.setEnableRating(true)
                    RuntimeException()
                })
    }

    override fun getActionBarTitle(): String? {
        return null;
    }

    private fun isAttachmentCommentsEnabled(): Boolean {
        return enableComments;
    }

    /**
     * Keeps both subscriptions on the attachment so they can be cancelled later. It hides the
     * flag, like and rating controls until loadAttachment's response decides which ones to show.
     * Details are fetched only for attachments with a contentId.
     */
    private fun onAttachmentLoaded(attachment: Attachment) {

        if (isAttachmentCommentsEnabled()) {
            attachment.commentSubscription = mView.commentsPresenter.loadAttachmentComments(attachment.id.toString())
        }

        setShowMenuOptions(false)
        setShowLikeButton(false)
        setShowRating(false)

        if (attachment.contentId != null) {
            attachment.attachmentSubscription = loadAttachment(attachment.id.toString())
        }
    }

    /**
     * Also sets all gallery margins to zero, whatever the value of show.
     */
    private fun setShowPostingLayout(show: Boolean) {
        mView.galleryAdapter.isPostingContent = show
        mCommentsView.setShowPostingLayout(show)

        mView.setShowSliderView(show);
        mView.setGalleryViewMargins(0, 0, 0, 0)

    }

    /**
     * Page label, one-based. For example, currentPosition 2 with 5 pages gives "3 of 5".
     */
    private fun getCurrentPagesTitle(): String = String.format("%s of %s", currentPosition + 1, numberOfPages)


    /**
     * Sets the page count before the title is built, so the "x of y" label uses the new size. The
     * !! on galleryType means an analytics manager is present only when a gallery type was
     * supplied in the bundle.
     */
    private fun processAttachments(attachments: ArrayList<Attachment>) {

        FCApp.analyticsManager?.let {manager ->
            manager.logEvent(EventDetails(EventName.LOADED_GALLERY)
                    .withProperties(EventProperty.getGalleryViewProperties(galleryType!!, attachments.size)))
        }

        numberOfPages = attachments.size
        mView.setData(attachments!!)
        setActionBarTitle(getCurrentPagesTitle())
        mView.setCurrentPosition(currentPosition)

        FCApp.analyticsManager?.let {manager ->
            manager.logEvent(EventDetails(EventName.LOADED_GALLERY)
                    .withProperties(EventProperty.getGalleryViewProperties(galleryType!!, attachments.size)))
        }
    }

    private fun getCurrentAttachment(): Attachment? {
        // Returns null when the adapter holds no item at currentPosition, such as before setData
        // has filled it.
        return if (mView.galleryAdapter.mContent.size > currentPosition) mView.galleryAdapter.mContent[currentPosition] else null
    }

    /**
     * Clears the flag option and the rating listener before the request, so the previous page's
     * controls cannot act on this attachment.
     */
    private fun loadAttachment(attachmentId: String): Subscription {
        setShowMenuOptions(false)
        removeRatingListener()

        return FuelCycleApi.run(GalleryPresenterLoadAttachmentClosure(attachmentId))
                .subscribe({ it ->

                    val attachment = it.data?.contentAttachment
                    // check to see if attachment is the currently presented to the user.
                    if (getCurrentAttachment()?.id == attachment?.id) {

                        // Like state is applied only when the response matches the page now shown.
                        // A late reply for a page the user has left is dropped.
                        mView.onAttachmentLiked(attachment!!.isLiked!!)

                        // For rating attachments, an already rated one shows its stored score with
                        // input locked. Otherwise the bar is reset, left open for input and given
                        // the listener.
                        if (attachment.attachmentVotingType == ContentVotingType.RATING) {
                            setShowRating(true)
                            if (attachment.isRated && attachment.id == getCurrentAttachment()?.id) {
                                Logger.i(TAG, String.format("Setting Rating for attachment: %s, and current attachemtId: %s", attachment.id, getCurrentAttachment()?.id));
                                mView.setRatingValue(attachment!!.ratedScore)
                                mView.getRatingBar()?.setRatingEnabled(false)
                                mView.getRatingBar()?.collapseImmediately()
                            } else {

                                mView.getRatingBar()?.setRatingEnabled(true)
                                mView.getRatingBar()?.collapseImmediately()
                                mView.resetRating()

                                if (attachment.isRated)
                                    mView.onRatingComplete(attachment!!.ratedScore);

                                setUpRatingListener();
                            }
                        }

                        mView.setShowCommentsButton(attachment.commentingEnabled)

                        // The like button appears only for LIKE voting; setShowLikeButton still
                        // hides it in read-only mode.
                        if (attachment.attachmentVotingType != null && attachment.attachmentVotingType == ContentVotingType.LIKE) {
                            setShowLikeButton(true)
                        }

                        // Flagging is offered only when the attachment is not flagged yet and
                        // allows flagging.
                        setShowMenuOptions(false == attachment.isFlagged && attachment.flaggingEnabled)
                    }
                }, Throwable::printStackTrace)
    }

    /**
     * Does nothing until a menu has been stored by onCreateOptionsMenu.
     */
    internal fun setShowMenuOptions(show: Boolean) {
        if (this@GalleryPresenter.menu != null) {
            val optionItem = this@GalleryPresenter.menu?.findItem(R.id.itemFlag)
            optionItem?.isVisible = show
        }
    }

    /**
     * Cancels only the current page's requests; other pages are handled by
     * onGalleryPageDestroyedEvent.
     */
    fun onDestroy() {
        getCurrentAttachment()?.attachmentSubscription?.unsubscribe()
        getCurrentAttachment()?.commentSubscription?.unsubscribe()
    }

    fun onCreateOptionsMenu(menu: Menu?, menuInflater: MenuInflater) {
        if (activityId != null && menu != null) {
            this@GalleryPresenter.menu = menu
            menuInflater.inflate(R.menu.gallery_menu, menu)
        }
    }

    fun onOptionMenuSelected(itemId: Int) {
        when (itemId) {
            R.id.itemFlag -> {
                flagAttachment(getCurrentAttachment()?.id.toString())
            }
        }
    }

    /**
     * Asks for a reason in a text field. The OK handler receives the presenter, the input and the
     * id, and the keyboard is opened for the field before the dialog shows.
     */
    private fun flagAttachment(attachmentId: String) {
        val builder = AlertDialog.Builder(mView.activity)
        builder.setTitle(mView.activity.getString(R.string.why_flag))

        // Set up the input
        val input = EditText(mView.activity)
        builder.setView(input)

        KeyboardHelper.showKeyboard(mView.activity, input)

        // Set up the buttons
        builder.setPositiveButton(mView.activity.getString(R.string.ok_txt), GalleryPresenterFlagAttachmentClosure(this@GalleryPresenter, input, attachmentId))
        builder.setNegativeButton(mView.activity.getString(R.string.cancel_txt), FlagAttachmentCancelClickListener)

        builder.show()
    }


    /**
     * Read-only access forces the like button hidden; it is shown only when the read-only
     * preference is exactly false.
     */
    fun setShowLikeButton(show: Boolean) {
        if (MyPreferences.getReadOnly() == false) {
            mView.setShowLikeButton(show)
        } else {
            mView.setShowLikeButton(false)
        }
    }

    /**
     * Same read-only rule as setShowLikeButton, applied to the rating bar.
     */
    fun setShowRating(show: Boolean) {
        if (MyPreferences.getReadOnly() == false) {
            mView.setShowRating(show)
        } else {
            mView.setShowRating(false)
        }
    }

    fun postAttachmentComment(message: String) {
        // Indexes the presenter's own list, not the adapter content, so both must hold the same
        // order.
        val currentAttachment = attachments!![currentPosition]
        Logger.i(TAG, String.format("postAttachmentComment: %s currentAttachment id: %s", message, currentAttachment.id))
        mView.commentsPresenter.onPostAttachmentCommentClicked(message, currentAttachment.id.toString())
    }

    fun onSlide(percent: Float) {
        Logger.i(TAG, String.format("onSlide: %s", percent))
        // The close button shows near the bottom of the slide. For example, percent 5 shows it and
        // percent 50 hides it.
        if (percent < 10) {
            mView.setShowCloseCommentsViewButton(true)
        } else {
            mView.setShowCloseCommentsViewButton(false)
        }
    }

    fun onSlideClickListener() {
        if (!mView.slider.isShowing()) {
            mView.slider.show()
        }
    }

    fun onCloseCommentsClicked() {
        KeyboardHelper.hideSoftKeyboard(mView.activity)
        // Waits 350 ms if the keyboard still reports showing after the hide call; otherwise the
        // slider collapses at once.
        val delay = if (KeyboardHelper.isKeyboardShowing()) 350 else 0
        Handler().postDelayed({
            //wait for the keyboard to close before collapsing the slider view.
            mView.setSlideCommentsViewDown()
        }, delay.toLong())
    }

    fun onLikeClicked() {

        FuelCycleApi.run {
            // Uses the activity id when present, falling back to the current attachment's
            // contentId, which must then be non-null.
            FuelCycleApi.endpoints.likeContentAttachment(activityId ?: getCurrentAttachment()?.contentId!!, getCurrentAttachment()?.id.toString())
        }
                .subscribe({
                    Logger.i(TAG, String.format("liked content:%s", it.data?.likeCount))
                    mView.onAttachmentLiked(true)
                }, Throwable::printStackTrace)
    }

    override fun onApiError(error: String) {

    }

    fun onCommentsLoaded(comments: ArrayList<Comment>) {
        // The count is worked out by CommentsHelper from the loaded list, not from list size.
        commentsCount = CommentsHelper.getCommentsCounts(comments)
        val formattedCommentsTxt = String.format(mView.baseActivity.getResources().getString(R.string.view_comments), commentsCount)
        mView.setCommentsTitle(formattedCommentsTxt);
        mCommentsView.setShowLoadingComments(false)
    }

    fun clearComments() {

        mCommentsView.clearComments();

        // Resets the title to a count of zero while the next page's comments load.
        val formattedCommentsTxt = String.format(mView.baseActivity.getResources().getString(R.string.view_comments), 0)
        mView.setCommentsTitle(formattedCommentsTxt);
    }

    fun onPreLoadAttachment() {
        clearComments()
        mView.setShowCommentsButton(false);
        setShowRating(false);

    }


    /**
     * Order matters: the position is updated first so that the clearing, the title and
     * getCurrentAttachment all refer to the new page.
     */
    fun onPageSelected(position: Int) {
        Logger.i(TAG, String.format("onPageSelected: currentPosition: %s", position))
        currentPosition = position
        onPreLoadAttachment();
        setActionBarTitle(getCurrentPagesTitle())
        if (getCurrentAttachment() != null) {
            // Resets the bar before details arrive; loadAttachment then decides whether rating
            // input is allowed.
            mView.getRatingBar()?.setEnableRating(true)
            mView.getRatingBar()?.setRatingEnabled(false)

            onAttachmentLoaded(getCurrentAttachment()!!)
        }
    }

    fun onBannerSlideUp(percent: Float) {
        Log.i("SlideUp", "percent: %s" + percent);

        if (getCurrentAttachment()?.attachmentVotingType == ContentVotingType.LIKE) {
            // The vote control for the current attachment's voting type appears only once the
            // banner is at least 80 percent up.
            setShowLikeButton(percent >= 80)
        }

        if (getCurrentAttachment()?.attachmentVotingType == ContentVotingType.RATING) {
            setShowRating(percent >= 80)
        }
    }

    fun onGalleryPageDestroyedEvent(event: GalleryPageDestroyedEvent) {
        // Looks up the destroyed page by its pager position and cancels that attachment's comment
        // and detail requests. A position outside the adapter content throws.
        var attachmentToUnSubscribe = mView.galleryAdapter.mContent[event.position]
        Logger.i(TAG, String.format("Un-subscribing from listening to loading comments for attachmentId: %s", attachmentToUnSubscribe.id))
        attachmentToUnSubscribe?.commentSubscription?.unsubscribe()
        attachmentToUnSubscribe?.attachmentSubscription?.unsubscribe()
    }

    fun onDeletedCommentEvent(event: DeletedCommentEvent) {
        Logger.i(TAG, "onDeletedCommentEvent")
        // Applies only when the deleted comment belongs to the page shown. The title shows the
        // stored count minus one, and commentsCount itself is left unchanged.
        if (getCurrentAttachment()?.id.toString().contentEquals(event.id)) {
            var formatCommentsTitle = String.format(mView.baseActivity.getString(R.string.view_comments), commentsCount - 1)
            mView.setCommentsTitle(formatCommentsTitle)
        }
    }

}
