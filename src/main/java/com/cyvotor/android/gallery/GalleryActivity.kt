/*
 * Shows a swipeable gallery of attachments with a slide-up comments panel, and serves as the view
 * for three presenters: GalleryPresenter for paging, likes, the slider and the menu,
 * CommentsPresenter for comment text, replies and edits, and AttachmentsPresenter for media picked
 * for a comment. User input flows from this class into those presenters: clicks, page changes,
 * slide progress, typed text, activity results and bus events. The presenters call back through
 * the view methods to toggle visibility, fill adapters and move the pager. onCreate runs its setup
 * in a fixed order: layout, comments adapter, bus registration, pager and slider wiring, then the
 * presenters' onCreate. The bus registration made there is undone in onDestroy.
 */
package com.cyvotor.android.gallery

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import butterknife.BindView
import butterknife.OnClick

import com.cyvotor.android.api.model.Attachment
import com.cyvotor.android.api.model.Comment
import com.cyvotor.android.attachments.AttachmentsView
import com.cyvotor.android.attachments.presenter.AttachmentsPresenter
import com.cyvotor.android.attachments.view.AttachmentView
import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.comments.adapter.CommentsAdapter
import com.cyvotor.android.comments.presenter.CommentsPresenter
import com.cyvotor.android.comments.view.CommentsView
import com.cyvotor.android.events.DeletedCommentEvent
import com.cyvotor.android.events.DialogItemClickedEvent
import com.cyvotor.android.events.EditCommentEvent
import com.cyvotor.android.events.GalleryPageDestroyedEvent
import com.cyvotor.android.events.ReplyToUserCommentStartedEvent
import com.cyvotor.android.gallery.adapter.GalleryAdapter
import com.cyvotor.android.gallery.presenter.GalleryPresenter
import com.cyvotor.android.gallery.view.GalleryView
import com.cyvotor.android.helper.AttachmentDestination
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.view.CustomEditText
import com.cyvotor.android.view.RatingView
import com.fuelcycle.imoinsights.R
import com.mancj.slideup.SlideUp
import com.mancj.slideup.SlideUpBuilder
import com.squareup.otto.Subscribe
import com.wang.avi.AVLoadingIndicatorView

import java.io.File

class GalleryActivity : BaseActivity(), GalleryView, CommentsView, AttachmentView {
    @BindView(R.id.viewPager)
    lateinit var viewPager: ViewPager

    @BindView(R.id.dimView)
    lateinit var dimView: View

    /**
     * Found with findViewById in onCreate rather than bound, so it stays null if the layout has no
     * ratingbar view. The rating methods below handle that null differently: some skip, some
     * throw.
     */
    var ratingView: RatingView? = null
    /**
     * Also found in onCreate. onCreate dereferences it with !! when building the comments adapter,
     * so the layout must contain a view with the list id.
     */
    var recyclerView: RecyclerView? = null

    @BindView(R.id.addMediaImageView)
    lateinit var addMediaImageView: ImageView

    @BindView(R.id.closeImageView)
    lateinit var closeImageView: ImageView

    @BindView(R.id.likeButton)
    lateinit var likeButton: ImageView

    @BindView(R.id.commentsTextView)
    lateinit var commentsTextView: TextView

    @BindView(R.id.emptyTextView)
    lateinit var emptyTextView: TextView

    @BindView(R.id.customToolbarTitleText)
    lateinit var customToolbarTitleText: TextView

    @BindView(R.id.customToolbar)
    lateinit var customToolbar: Toolbar

    @BindView(R.id.editTextMessage)
    lateinit var editTextMessage: CustomEditText

    @BindView(R.id.slideView)
    lateinit var sliderView: RelativeLayout

    @BindView(R.id.emptyLayout)
    lateinit var emptyLayout: RelativeLayout

    @BindView(R.id.postLayout)
    lateinit var postLayout: RelativeLayout

    @BindView(R.id.ratingLayout)
    lateinit var ratingLayout: RelativeLayout

    @BindView(R.id.commentsButton)
    lateinit var commentsButton: RelativeLayout

    @BindView(R.id.emptyLayoutProgressBar)
    lateinit var emptyLayoutProgressBar: AVLoadingIndicatorView

    @BindView(R.id.galleryProgressBar)
    lateinit var galleryProgressBar: AVLoadingIndicatorView

    @BindView(R.id.attachmentsViewLayout)
    lateinit var attachmentsViewLayout: AttachmentsView

    @BindView(R.id.sendImageView)
    lateinit var sendImageView: Button

    @BindView(R.id.sendProgressBar)
    lateinit var sendProgressBar: ProgressBar

    /**
     * These are created when the activity object is constructed, before onCreate sets the content
     * view, so their constructors receive an activity whose views are not yet in place.
     */
    private var mAdapter: GalleryAdapter = GalleryAdapter(this)
    private var mPresenter: GalleryPresenter = GalleryPresenter(this, this)
    /**
     * Null until onCreate builds it, which is why callers below use ?. and, in a few places, !!.
     */
    private var mCommentsAdapter: CommentsAdapter? = null
    /**
     * Must stay declared before mCommentsPresenter: Kotlin runs property initializers in
     * declaration order, and the comments presenter takes this instance in its constructor.
     */
    private var mAttachmentsPresenter = AttachmentsPresenter(this)
    private var mCommentsPresenter = CommentsPresenter(this, mAttachmentsPresenter)

    /**
     * Built in onCreate and returned by getSlider. Reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var slideUp: SlideUp

    @OnClick(R.id.likeButton)
    fun onLikeButtonClicked() {
        mPresenter.onLikeClicked()
    }

    @OnClick(R.id.sendImageView)
    fun onSendCommentsClicked(view: View) {
        // Sends the field's text as it stands, possibly empty. Posting goes through the gallery
        // presenter, and onCommentPosted later refreshes the presenter's comment list.
        mPresenter.postAttachmentComment(editTextMessage.text.toString())
    }

    @OnClick(R.id.closeImageView)
    fun onCloseCommentsClicked(view: View) {
        // The draft is cleared before the presenter closes the panel, so typed text does not
        // survive closing. setText also fires the TextWatcher, so the comments presenter sees the
        // empty text.
        setCommentEditText("")
        mPresenter.onCloseCommentsClicked()
    }

    @OnClick(R.id.addMediaImageView)
    fun onAttachMediaClicked(view: View) {
        // The picked file comes back later through onActivityResult, which forwards the result to
        // this same presenter.
        mAttachmentsPresenter.onAttachMediaClicked(AttachmentDestination.Gallery)
    }

    override fun setShowLoadingGallery(show: Boolean) {
        // do nothing
    }

    @SuppressLint("WrongViewCast")
    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(BASE_TAG, "onCreate()")

        super.onCreate(savedInstanceState)
        setContentView(com.cyvotor.android.library.R.layout.gallery_activity)

        // Both lookups use library ids and only work after setContentView above; before it,
        // findViewById would return null.
        ratingView = findViewById(com.cyvotor.android.library.R.id.ratingbar)
        recyclerView = findViewById(com.cyvotor.android.library.R.id.list)


        // Built before the RecyclerView gets it as its adapter and before bus registration, so the
        // @Subscribe handler that forwards dialog clicks here finds it non-null.
        mCommentsAdapter = CommentsAdapter(
                this,
                false,
                savedInstanceState,
                recyclerView!!)

        // Subscribes the @Subscribe methods at the end of the class to the Otto bus; onDestroy
        // unregisters.
        BusProvider.register(this)

        viewPager.adapter = mAdapter
        // Only onPageSelected is forwarded; scroll offsets and scroll-state changes are ignored.
        // setCurrentPosition's setCurrentItem also fires this when the position actually changes.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float, positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                mPresenter.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        recyclerView?.adapter = mCommentsAdapter
        recyclerView?.layoutManager = LinearLayoutManager(this)

        // A tap on the panel is reported separately from the drag gestures that SlideUp handles
        // itself.
        sliderView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mPresenter.onSlideClickListener()
            }
        })

        // The panel starts hidden at the bottom, with drag gestures enabled, and its banner height
        // comes from a dimension resource. This Events listener forwards slide progress to
        // onBannerSlideUp, while the Slide listener added below forwards the same percent to
        // onSlide.
        slideUp = SlideUpBuilder(sliderView).withListeners(object : SlideUp.Listener.Events {
            override fun onSlide(percent: Float) {
                mPresenter.onBannerSlideUp(percent)
            }

            override fun onVisibilityChanged(visibility: Int) {
                // do nothing
            }
        })
            .withBannerHeight(
                resources
                    .getDimension(com.cyvotor.android.library.R.dimen.moderator_message_layout_height)
            )
            .withStartGravity(Gravity.BOTTOM)
            .withLoggingEnabled(true)
            .withGesturesEnabled(true)
            .withStartState(SlideUp.State.HIDDEN)
            .build()

        slideUp.addSlideListener(object : SlideUp.Listener.Slide {
            override fun onSlide(percent: Float) {
                mPresenter.onSlide(percent)
            }
        })

        // The gallery presenter gets only the saved state, which is null on a first launch.
        mPresenter.onCreate(savedInstanceState)
        // The comments presenter falls back to the intent extras on a first launch. Either way,
        // "loadActivityComments" is forced to false before it reads the bundle; if both sources
        // are null, putBoolean is skipped and null is passed on.
        val bundle = savedInstanceState ?: intent.extras
        bundle?.putBoolean("loadActivityComments", false)
        mCommentsPresenter.onCreate(bundle)

        // Every change reports the whole current text, including changes made by
        // setCommentEditText. For example, typing "hi" reports "h" and then "hi".
        editTextMessage.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // do nothing
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // do nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                mCommentsPresenter.onCommentTextChanged(s.toString())
            }
        })

        // The toolbar becomes the action bar with the up arrow shown and the built-in title turned
        // off; getCustomTitleActionBar exposes a separate TextView for the title.
        setSupportActionBar(customToolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.i(TAG, "onActivityResult")
        // Both presenters receive every result, whatever its request code: the attachments
        // presenter first, then the comments presenter.
        mAttachmentsPresenter.onActivityResult(requestCode, resultCode, data)
        mCommentsPresenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun getSlider(): SlideUp {
        return slideUp
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.onDestroy()
        BusProvider.unregister(this)
    }

    override fun getGalleryAdapter(): GalleryAdapter {
        return mAdapter
    }

    override fun getCommentsPresenter(): CommentsPresenter {
        return mCommentsPresenter
    }

    /**
     * Pages go to the pager adapter; the shown position is set separately through
     * setCurrentPosition.
     */
    override fun setData(pages: ArrayList<Attachment>) {
        mAdapter.setContent(pages)
    }

    override fun setCurrentPosition(position: Int) {
        // false jumps straight to the page without the scroll animation.
        viewPager.setCurrentItem(position, false)
    }

    override fun onCommentsLoaded(attachmentId: String?, comments: ArrayList<Comment>) {
        // The adapter is filled first, then the presenter gets the same list, so its state matches
        // what is shown.
        mCommentsAdapter?.setData(attachmentId, comments, true)
        mPresenter.onCommentsLoaded(comments)
    }

    override fun onCommentPosted() {
        // Reuses the gallery presenter's onCommentsLoaded with the adapter's current list, which
        // includes the new comment if addComment ran first. The !! throws if the adapter or its
        // content is null.
        mPresenter.onCommentsLoaded(mCommentsAdapter?.mContent!!)
    }

    override fun onCameraPermissionRejected() {
        Logger.i(TAG, "onCameraPermissionRejected")
    }

    override fun onReadFilePermissionRejected() {
        // do nothing
    }

    override fun addComment(comment: Comment) {
        mCommentsAdapter?.addComment(comment)
    }

    override fun scrollToPosition(position: Int) {
        // Animates the scroll rather than jumping.
        if (recyclerView != null) {
            recyclerView?.smoothScrollToPosition(position)
        }
    }

    override fun setShowLoadingComments(show: Boolean) {
        emptyLayoutProgressBar.visibility = if(show) View.VISIBLE else View.GONE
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

    override fun setCommentEditText(text: String) {
        editTextMessage.setText(text)
    }

    /**
     * A Spanned overload, so styled text can be placed in the field; like the String version, it
     * fires the TextWatcher.
     */
    override fun setCommentEditText(text: Spanned) {
        editTextMessage.setText(text)
    }

    override fun setShowSendProgressBar(show: Boolean) {
        sendProgressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun getCustomActionBar(): Toolbar {
        return customToolbar
    }

    override fun getCustomTitleActionBar(): TextView {
        return customToolbarTitleText
    }

    override fun setEnableCommentsDarkTheme(enable: Boolean) {
        mCommentsAdapter?.setEnableDarkTheme(enable)
    }

    override fun setReplyTextColor(color: Int) {
        editTextMessage.setTextColor(color)
    }

    override fun setCommentsTitle(title: String) {
        commentsTextView.text = title
    }

    override fun setShowCommentsButton(show: Boolean) {
        // INVISIBLE rather than GONE, so the hidden button keeps its space and the views around it
        // do not shift.
        commentsButton.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    override fun setSlideCommentsViewDown() {
        slideUp.hide()
    }

    override fun setShowCloseCommentsViewButton(show: Boolean) {
        closeImageView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onAttachmentLiked(isLiked: Boolean) {
        likeButton.setImageResource(if (isLiked) com.cyvotor.android.library.R.drawable.like_filled else com.cyvotor.android.library.R.drawable.like_default)
    }

    /**
     * Toggles the same view as setShowAttachmentsView; whichever call comes last decides its
     * visibility.
     */
    override fun setShowPostAttachmentView(show: Boolean) {
        attachmentsViewLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowLikeButton(show: Boolean) {
        likeButton.visibility = if (show) View.VISIBLE else View.GONE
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

    override fun setShowSliderView(show: Boolean) {
        sliderView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setGalleryViewMargins(top: Int, bottom: Int, left: Int, right: Int) {
        // The cast assumes the pager sits in a RelativeLayout; any other parent throws
        // ClassCastException. Assigning layoutParams back makes the view lay out again with the
        // new margins. Note the argument order is top, bottom, left, right.
        viewPager.layoutParams = (viewPager.layoutParams as RelativeLayout.LayoutParams).apply {
            bottomMargin = bottom
            leftMargin = left
            rightMargin = right
            topMargin = top
        }
    }

    override fun getEditText(): CustomEditText {
        return editTextMessage
    }

    override fun setEnableCommentsButton(enable: Boolean) {
        sendImageView.isEnabled = enable
        // A disabled button stays on screen at 40% opacity; whether it is shown at all is up to
        // setShowSendButton.
        sendImageView.alpha = if (enable) 1f else 0.4f
    }

    override fun getPresenter(): BasePresenter {
        return mPresenter
    }

    override fun setShowDimView(show: Boolean) {
        dimView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun clearComments() {
        mCommentsAdapter?.clearComments()
    }

    override fun getComments(): ArrayList<Comment> {
        // !! throws NullPointerException if called before onCreate has created the adapter.
        return mCommentsAdapter?.getContent()!!
    }

    override fun getRatingBar(): RatingView? {
        return ratingView
    }

    override fun onRatingComplete(rating: Int) {
        // do nothing
    }

    override fun setShowRating(show: Boolean) {
        ratingView?.visibility = if(show) View.VISIBLE else View.GONE
    }

    override fun setEnableRating(enable: Boolean) {
        // Unlike setShowRating and resetRating, which do nothing when the rating view is missing,
        // this method and setRatingValue throw NullPointerException.
        if (ratingView != null) {
            ratingView?.setEnableRating(enable)
        } else {
            throw NullPointerException()
        }
    }

    override fun setRatingValue(rating: Int) {
        if (ratingView != null) {
            ratingView?.setRatingValue(rating)
        } else {
            throw NullPointerException()
        }
    }

    override fun setShowViewActivityLayout(show: Boolean) {
        // do nothing
    }

    override fun resetRating() {
        ratingView?.resetValue()
    }

    override fun setShowAddCommentAttachment(show: Boolean) {
        addMediaImageView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun getActivity(): Activity {
        return this
    }

    override fun updateComment(comment: Comment) {
        mCommentsAdapter?.updateComment(comment)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The presenter fills the menu; returning true makes it display.
        mPresenter.onCreateOptionsMenu(menu, menuInflater)
        return true
    }

    override fun onFlagDone() {
        Toast.makeText(
            this,
            getString(com.cyvotor.android.library.R.string.thank_you_for_flagging),
            Toast.LENGTH_LONG
        )
            .show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        mPresenter.onOptionMenuSelected(item.itemId)
        // The presenter is told first, but the return value comes from super, so this method never
        // reports the item as consumed by itself.
        return super.onOptionsItemSelected(item)
    }

    /**
     * This getter and the ones below it down to getCommentsAdapter return null on this screen, so
     * callers of the view interface must handle null.
     */
    override fun getFragment(): Fragment? {
        return null
    }

    override fun getExpandIcon(): ImageView? {
        return null
    }

    override fun getLockIcon(): ImageView? {
        return null
    }

    override fun setShowReplyingToLayout(show: Boolean) {
        // do nothing
    }

    override fun getReplyToTextView(): TextView? {
        return null
    }

    override fun getCancelReplyTextView(): TextView? {
        return null
    }

    override fun getCommentsRecyclerView(): RecyclerView? {
        return null
    }

    override fun setReplyingToLayoutBackgroundColor(color: Int) {
        // do nothing
    }

    override fun getCommentsAdapter(): CommentsAdapter? {
        return null
    }

    /**
     * Otto calls these handlers for posted events of each parameter type, but only while the
     * activity is registered, between onCreate and onDestroy.
     */
    @Subscribe
    fun onReplyToUserCommentEvent(replyToUserCommentStartedEvent: ReplyToUserCommentStartedEvent) {
        mCommentsPresenter.onReplyStarted(replyToUserCommentStartedEvent)
    }

    @Subscribe
    fun onGalleryPageDestroyedEvent(event: GalleryPageDestroyedEvent) {
        Logger.i(TAG, String.format("onGalleryPageDestroyedEvent - position: %s", event.position))
        mPresenter.onGalleryPageDestroyedEvent(event)
    }

    @Subscribe
    fun onDialogItemClickedEvent(event: DialogItemClickedEvent) {
        // Dialog item clicks go straight to the comments adapter rather than through a presenter.
        mCommentsAdapter?.onDialogItemClickedEvent(event)
    }

    @Subscribe
    fun onEditCommentEvent(event: EditCommentEvent) {
        mCommentsPresenter.onEditCommentEvent(event)
    }

    @Subscribe
    fun onDeletedCommentEvent(event: DeletedCommentEvent) {
        // Deletions go to the gallery presenter, not the comments presenter.
        mPresenter.onDeletedCommentEvent(event)
    }

    /**
     * Log tag used by this class's Logger calls; onCreate logs under BASE_TAG instead.
     */
    val TAG: String = "CommentsActivity"
}
