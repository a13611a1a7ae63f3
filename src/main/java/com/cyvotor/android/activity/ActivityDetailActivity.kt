/*
 * Shows one activity's detail as a passive view. ActivityDetailPresenter decides what to show and
 * calls back through the ActivityDetailView methods, which only set text, images, icons and
 * visibility. The screen hosts three adapters: photos in a grid, and surveys and description
 * blocks in recycler lists. Lifecycle steps, activity results, Otto bus events and button clicks
 * all go to the presenter. Activity results also go to the description blocks and photos adapters.
 * The screen is registered on the bus from onCreate until onDestroy.
 */
package com.cyvotor.android.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.view.View
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.cyvotor.android.FCApp
import com.cyvotor.android.activity.adapter.ActivitySurveysAdapter
import com.cyvotor.android.activity.adapter.DescriptionBlocksAdapter
import com.cyvotor.android.activity.adapter.PhotosAdapter
import com.cyvotor.android.activity.presenter.ActivityDetailPresenter
import com.cyvotor.android.activity.view.ActivityDetailView
import com.cyvotor.android.api.model.Attachment
import com.cyvotor.android.api.model.DescriptionBlock
import com.cyvotor.android.api.model.Survey
import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.events.CommentPostedEvent
import com.cyvotor.android.events.DeletedCommentEvent
import com.cyvotor.android.events.UploadedPhotoInActivityEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.CustomLinkMovementMethod
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R
import com.cyvotor.android.messaging_center.SurveyDialogInterface
import com.cyvotor.android.view.RatingView
import com.cyvotor.android.web.WebContainerActivity
import com.squareup.otto.Subscribe
import com.wang.avi.AVLoadingIndicatorView

import java.util.ArrayList

/**
 * The presenter is built in a property initializer, so it exists before onCreate runs. The bound
 * view properties are lateinit and throw if read before ButterKnife binds them.
 */
class ActivityDetailActivity : BaseActivity(), ActivityDetailView, SurveyDialogInterface {

    val TAG = "ActivityDetailActivity"

    private var mPhotosAdapter: PhotosAdapter? = null
    private var mSurveysAdapter: ActivitySurveysAdapter? = null
    private var mDescriptionBlocksAdapter: DescriptionBlocksAdapter? = null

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
        // Read before setContentView. The extras "isModContent" and "activityId" below come from
        // this bundle, and the same bundle is then handed to the presenter.
        val bundle: Bundle = getBundle()
        setContentView(R.layout.activity_detail_activity)

        // A missing "isModContent" extra counts as false.
        mPhotosAdapter = PhotosAdapter(this, bundle.getBoolean("isModContent", false))
        // The adapter keeps a reference to the grid it fills.
        mPhotosAdapter?.mGridView = photosGridView
        photosGridView.adapter = mPhotosAdapter

        mSurveysAdapter = ActivitySurveysAdapter(this)
        surveysList.layoutManager = LinearLayoutManager(this)
        surveysList.adapter = mSurveysAdapter

        // The lambda lets the description blocks adapter ask the presenter to load the activity
        // again.
        mDescriptionBlocksAdapter = DescriptionBlocksAdapter(this, bundle.getString("activityId")) { mPresenter.loadActivity() }
        descriptionBlocksList.layoutManager = LinearLayoutManager(this)
        descriptionBlocksList.adapter = mDescriptionBlocksAdapter

        // Makes links inside the description text clickable through the custom movement method.
        descriptionTextView.movementMethod = CustomLinkMovementMethod.getInstance(this)

        // All adapters are attached before the presenter starts, so callbacks it makes at once,
        // such as onAttachmentsLoaded, find them set.
        mPresenter.onCreate(bundle)
        // Subscribes the @Subscribe methods below to the bus. The matching unregister is in
        // onDestroy, and Otto does not queue events for a subscriber that is not registered.
        BusProvider.register(this)
    }

    override fun onStop() {
        super.onStop()
        // Passes onStop on to the description blocks adapter; onRestart then redraws its rows when
        // the screen comes back into view.
        mDescriptionBlocksAdapter?.onStop()
    }

    override fun onRestart() {
        super.onRestart()
        mDescriptionBlocksAdapter?.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        BusProvider.unregister(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.i(TAG, "onActivityResult")
        // The presenter sees the result first, then the description blocks and photos adapters.
        // All three receive every result, whatever its request code.
        mPresenter.onActivityResult(requestCode, resultCode, data)
        mDescriptionBlocksAdapter?.onActivityResult(requestCode, resultCode, data)
        mPhotosAdapter?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the presenter's state is saved, with null for its second parameter;
        // onRestoreInstanceState hands the same bundle back to the presenter.
        mPresenter.onSaveInstanceState(outState, null)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        mPresenter.onRestoreInstanceState(savedInstanceState)
    }

    override fun getPresenter(): BasePresenter {
        return mPresenter
    }

    /*===========================================================
     *
     *
     *               VIEW
     *
     *
     * ===========================================================*/

    override val ratingBar: RatingView
        get() = ratingView

    /**
     * Reads the photos adapter's attachment list. The !! throws if this is called before onCreate
     * has created the adapter.
     */
    override val attachments: ArrayList<Attachment>
        get() = mPhotosAdapter!!.mContent

    override fun onDescriptionBlocksLoaded(descriptionBlocks: ArrayList<DescriptionBlock>) {
        mDescriptionBlocksAdapter?.setData(descriptionBlocks)
    }

    override fun onAttachmentsLoaded(isAttachingContentEnabled: Boolean, isModContent: Boolean, attachments: ArrayList<Attachment>) {
        mPhotosAdapter?.setAttachments(isAttachingContentEnabled, isModContent, attachments)
    }

    override fun setRatingValue(rating: Int) {
        ratingView.setRatingValue(rating)
    }

    override fun onRatingComplete(rating: Int) {
        // do nothing
    }

    override fun onActivityLiked(isLiked: Boolean) {
        // The like icon follows the liked state: like_filled when liked, like_default when not.
        likeButton.setImageResource(if (isLiked) R.drawable.like_filled else R.drawable.like_default)
    }

    override fun scrollToTop() {
        scrollView.scrollTo(0, 0)
    }

    override fun setTitle(title: String) {
        titleTextView.text = title
    }

    override fun setSubTitle(subTitle: String) {
        subTitleTextView.text = subTitle
    }

    override fun onActivitySurveysLoaded(surveys: ArrayList<Survey>) {
        mSurveysAdapter?.setData(surveys)
    }

    override fun setThumbnailImage(imageUri: String) {
        // Loads through the app-wide ImageHelper held by FCApp rather than a loader owned by this
        // screen.
        FCApp.imageHelper.loadRedirectedImage(imageUri, thumbnailImageView)
    }

    override fun setShowContent(show: Boolean) {
        // These show/hide setters use GONE, so a hidden view also gives up its space in the layout
        // rather than leaving a gap.
        scrollView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowLoading(show: Boolean) {
        loadingProgressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowLikeButton(show: Boolean) {
        likeButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setFlagButtonResource(resource: Int) {
        flagButton.setImageResource(resource)
    }

    override fun setEnableFlagButton(enable: Boolean) {
        flagButton.isEnabled = enable
    }

    override fun setShowFlagButton(show: Boolean) {
        flagButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowPhotosTitle(show: Boolean) {
        photosTitleTextView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowDescriptionText(show: Boolean) {
        descriptionTextView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowSurveys(show: Boolean) {
        surveysList.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowSurveyTitle(show: Boolean) {
        surveysTitleTextView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowPhotosGridView(show: Boolean) {
        photosGridView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowRating(show: Boolean) {
        ratingView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setEnableRating(enable: Boolean) {
        ratingView.setEnableRating(enable)
    }

    override fun setShowCommentsButton(show: Boolean) {
        commentsButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setCommentsButtonTitle(title: String) {
        commentsButton.text = title
    }

    override fun setCommentsButtonBackgroundColor(color: Int) {
        commentsButton.setBackgroundColor(color)
    }

    override fun setShowDescriptionBlocks(show: Boolean) {
        descriptionBlocksList.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowUnlockGeoContentButton(show: Boolean) {
        unlockGeoContentButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setGeoUnlockButtonBackgroundColor(color: Int) {
        unlockGeoContentButton.setBackgroundColor(color)
    }

    override fun setShowGeoUnLockedMessageLayout(show: Boolean) {
        geoUnLockedMessageLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setShowCannotGeoLockContent(show: Boolean) {
        cannotGeoLockContentTextView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setGeoUnlockedText(text: String) {
        geoUnlockedTextView.text = text
    }

    override fun setDescription(description: Spanned?) {
        descriptionTextView.text = description
    }

    override fun clearSurveys() {
        mSurveysAdapter?.clearData()
    }

    // A survey dialog that is cancelled counts as a survey left unfinished
    override fun dialogCancelListner() {
        // Reuses the presenter's activity-result path: it passes the web container's request code
        // with RESULT_CANCELED and no data.
        mPresenter.onActivityResult(WebContainerActivity.WEB_REQUEST_CODE, Activity.RESULT_CANCELED, null)
    }

    /*===========================================================
    *
    *
    *               EVENTS
    *
    *
    * ===========================================================*/

    @Subscribe
    fun onCommentPostedEvent(event: CommentPostedEvent) {
        // Bus events go straight to the presenter. For a deleted comment only the call is passed
        // on, without the event.
        mPresenter.onCommentPostedEvent(event)
    }

    @Subscribe
    fun onDeletedCommentEvent(event: DeletedCommentEvent) {
        mPresenter.onDeletedCommentEvent()
    }

    @Subscribe
    fun onUploadedPhotoInActivityEvent(event: UploadedPhotoInActivityEvent) {
        mPresenter.onUploadedPhotoInActivityEvent(event)
    }

    /*===========================================================
    *
    *
    *               PRESENTERS
    *
    *
    * ===========================================================*/

    var mPresenter: ActivityDetailPresenter = ActivityDetailPresenter(this)

    /*===========================================================
     *
     *
     *               LISTENERS
     *
     *
     * ===========================================================*/

    @OnClick(R.id.likeButton)
    fun onLikeClicked(view: View) {
        // Each click handler only forwards to the presenter; the clicked view argument is not
        // used.
        mPresenter.onLikeClicked()
    }

    @OnClick(R.id.flagButton)
    fun onFlagClicked(view: View) {
        mPresenter.flagActivity()
    }

    @OnClick(R.id.commentsButton)
    fun onCommentsClicked(view: View) {
        mPresenter.onCommentsClicked()
    }

    @OnClick(R.id.unlockGeoContentButton)
    fun onUnlockGeoContentClicked(view: View) {
        mPresenter.onUnlockGeoContentClicked()
    }

    /*===========================================================
     *
     *
     *               VIEWS
     *
     *
     * ===========================================================*/

    @BindView(R.id.scrollView)
    lateinit var scrollView: NestedScrollView
    @BindView(R.id.loadingProgressBar)
    lateinit var loadingProgressBar: AVLoadingIndicatorView
    @BindView(R.id.thumbnailImageView)
    lateinit var thumbnailImageView: ImageView
    @BindView(R.id.titleTextView)
    lateinit var titleTextView: TextView
    @BindView(R.id.subTitleTextView)
    lateinit var subTitleTextView: TextView
    @BindView(R.id.likeButton)
    lateinit var likeButton: ImageView
    @BindView(R.id.flagButton)
    lateinit var flagButton: ImageView
    /**
     * The ratingView property is bound to R.id.ratingBar and is what the ratingBar view property
     * returns to the presenter.
     */
    @BindView(R.id.ratingBar)
    lateinit var ratingView: RatingView
    @BindView(R.id.descriptionTextView)
    lateinit var descriptionTextView: TextView
    @BindView(R.id.geoUnLockedMessageLayout)
    lateinit var geoUnLockedMessageLayout: LinearLayout
    @BindView(R.id.geoUnlockedTextView)
    lateinit var geoUnlockedTextView: TextView
    @BindView(R.id.cannotGeoLockContentTextView)
    lateinit var cannotGeoLockContentTextView: TextView
    @BindView(R.id.unlockGeoContentButton)
    lateinit var unlockGeoContentButton: Button
    @BindView(R.id.descriptionBlocksList)
    lateinit var descriptionBlocksList: RecyclerView
    @BindView(R.id.surveysTitleTextView)
    lateinit var surveysTitleTextView: TextView
    @BindView(R.id.surveysList)
    lateinit var surveysList: RecyclerView
    @BindView(R.id.photosTitleTextView)
    lateinit var photosTitleTextView: TextView
    @BindView(R.id.photosGridView)
    lateinit var photosGridView: GridView
    @BindView(R.id.commentsButton)
    lateinit var commentsButton: Button
}
