/*
 * Drives the screen that shows one activity: it reads the activity id and moderation flag from a
 * bundle, loads the content, surveys and attachments one after another, and pushes each result to
 * the ActivityDetailView. The content response runs first and sets isGeoLocked, and the survey and
 * attachment handlers read that flag, so the load order matters. User actions such as rating,
 * liking, flagging, opening comments and the geo unlock each call a FuelCycleApi endpoint, then
 * update the view or post a BusProvider event on success. Results from the survey and video
 * session screens arrive through onActivityResult, which may finish the screen.
 */
package com.cyvotor.android.activity.presenter

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.os.Handler
import android.os.PersistableBundle
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import android.widget.EditText
import android.widget.Toast

import com.cyvotor.android.FCApp
import com.cyvotor.android.activity.view.ActivityDetailView
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.Attachment
import com.cyvotor.android.api.model.AttachmentsApiResponse
import com.cyvotor.android.api.model.ContentBean
import com.cyvotor.android.api.model.ContentVotingType
import com.cyvotor.android.api.model.GeoLocationCheckInContentType
import com.cyvotor.android.api.model.GeoLocationCheckInType
import com.cyvotor.android.api.model.SurveyType
import com.cyvotor.android.api.model.SurveysApiResponse
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.comments.CommentsActivity
import com.cyvotor.android.events.CommentPostedEvent
import com.cyvotor.android.events.FinishedSurveyEvent
import com.cyvotor.android.events.GeoUnlockEvent
import com.cyvotor.android.events.NewLikeEvent
import com.cyvotor.android.events.UploadedPhotoInActivityEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.constructActivitySubTitle
import com.cyvotor.android.helper.HtmlHelper
import com.cyvotor.android.helper.KeyboardHelper
import com.cyvotor.android.helper.LikeType
import com.cyvotor.android.helper.LocationManager
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.helper.RatingListener
import com.cyvotor.android.helper.RatingType
import com.cyvotor.android.helper.WebViewHelper
import com.cyvotor.android.library.R

import java.util.ArrayList

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class ActivityDetailPresenter(view: ActivityDetailView) : BasePresenter(view) {

    val TAG = "ActivityDetailPresenter"

    /**
     * Taken from the bundle. It decides whether surveys are requested, whether flag state is set
     * from the content, and it is passed to the comments screen as a string.
     */
    var isModContent: Boolean = false
    var activityId: String? = null
    /**
     * Cached responses from the latest load. The rating listener, comment counters,
     * onCommentsClicked and onActivityResult read activityApiResponse, and most of them use !!, so
     * they expect the content to have loaded first.
     */
    var activityApiResponse: ApiResponse<ContentBean>? = null
    var surveysApiResponse: ApiResponse<SurveysApiResponse>? = null
    var attachmentsApiResponse: ApiResponse<AttachmentsApiResponse>? = null

    /**
     * Set when an untaken required survey is opened. onActivityResult finishes the screen while
     * this is still true and no finishedSurvey result comes back.
     */
    var hasRequiredSurvey: Boolean = false
    var isShowingSurvey: Boolean = false
    /**
     * Reset by every content response and read by the surveys and attachments branches of the same
     * load, which always arrive after it.
     */
    var isGeoLocked: Boolean = false

    /**
     * The view this presenter drives. Every UI change here goes through it.
     */
    var mView: ActivityDetailView = view

    override fun getActionBarTitle(): String? {
        return mView.getBaseActivity().resources.getString(R.string.activity_title)
    }

    override fun onCreateChild(savedInstance: Bundle?) {
        // The !! on getBoolean means a non-null bundle must be passed in, or an exception is
        // thrown here.
        activityId = savedInstance?.getString("activityId")
        isModContent = savedInstance?.getBoolean("isModContent", false)!!

        // finish() does not return from this method. The rest still runs, and only the load below
        // is skipped when the id is missing.
        if (activityId == null) {
            mView.getBaseActivity().finish()
        }

        hasRequiredSurvey = false
        isShowingSurvey = false

        // Keeps the content hidden and the loading indicator shown until the load completes or
        // fails.
        setShowContent(false)
        setShowActionBar(false)
        setupThemeUI()

        setUpRatingListener()

        if (activityId != null) {
            loadActivity()
        }

        // The view event is logged on every create, including when the id is missing and the
        // screen is finishing.
        FCApp.analyticsManager?.logEvent(EventDetails(EventName.ACTIVITY_VIEW))
    }

    override fun onApiError(error: String) {
    }

    /**
     * In read-only mode the like and rating controls are hidden, so the user cannot vote.
     */
    override fun onReadOnlyAccess() {
        mView.setShowLikeButton(false)
        mView.setShowRating(false)
    }

    fun loadActivity() {
        // Builds the three requests for this activity. For non-moderated content no survey request
        // is made, and getSurveys instead emits one default ApiResponse on the main thread.
        val getActivity = FuelCycleApi.run { FuelCycleApi.endpoints.getContent(activityId!!) }
        val obsDefault: Observable<out ApiResponse<*>> = Observable
                .just(ApiResponse<Any>())
                .observeOn(AndroidSchedulers.mainThread())
        val getAttachments = FuelCycleApi.run { FuelCycleApi.endpoints.getActivityAttachments(activityId!!) }
        var getSurveys = obsDefault

        if (isModContent) {
            getSurveys = FuelCycleApi.run { FuelCycleApi.endpoints.getActivitySurveys(activityId!!) }
        }

        // Start time for the log in the attachments branch. Attachments come last in the concat,
        // so the logged value covers the whole sequence.
        val t = System.currentTimeMillis()

        // concat subscribes to each source only after the previous one completes, so the order is
        // always content, then surveys, then attachments. An error in any source stops the rest,
        // and doOnError reveals the content area with the API error message.
        Observable
                .concat(getActivity, getSurveys, getAttachments)
                .doOnCompleted {
                    setShowContent(true)
                }
                .doOnError {
                    setShowContent(true)
                    mView.onApiError(mView.getBaseActivity().getString(R.string.api_error))
                }
                .subscribe({
                    // The when picks a branch by the runtime type of data, and the unchecked cast
                    // in each branch relies on that match.
                    when {
                        it.data is ContentBean -> {
                            activityApiResponse = it as ApiResponse<ContentBean>
                            // The unlocked message is hidden first because
                            // processGeoLockedActivity shows it again only for enabled, unlocked
                            // geo content.
                            mView.setShowGeoUnLockedMessageLayout(false)
                            isGeoLocked = processGeoLockedActivity(it)
                            if (!isGeoLocked) {
                                processActivityApiResponse(it)
                            }
                        }
                        it.data is SurveysApiResponse -> {
                            surveysApiResponse = it as ApiResponse<SurveysApiResponse>
                            if (!isGeoLocked) {
                                processSurveysApiResponse(it)
                            }
                        }
                        it.data is AttachmentsApiResponse -> {
                            val t2 = System.currentTimeMillis()
                            // Logs the elapsed milliseconds. For example, t = 1000 and t2 = 1850
                            // logs 850.
                            Logger.i(TAG, String.format("Time After Execution - LoadActivity: %s", (t2 - t)))

                            attachmentsApiResponse = it as ApiResponse<AttachmentsApiResponse>
                            if (!isGeoLocked) {
                                processAttachmentsApiResponse(it)
                            }
                        }
                    }
                }, { t -> t.printStackTrace() })
    }

    /**
     * Content and the loading indicator are always set opposite to each other.
     */
    internal fun setShowContent(show: Boolean) {
        mView.setShowContent(show)
        mView.setShowLoading(!show)
    }

    private fun setupThemeUI() {
        // Color.parseColor throws IllegalArgumentException if themeColor is not a colour string it
        // accepts, such as "#RRGGBB".
        mView.setCommentsButtonBackgroundColor(Color.parseColor(MyPreferences.themeColor))
        mView.setGeoUnlockButtonBackgroundColor(Color.parseColor(MyPreferences.themeColor))
    }

    /**
     * Returns true only when the content has a geoLocationMap that is both enabled and locked. An
     * enabled but unlocked map shows the unlocked message and returns false. A missing or disabled
     * map returns false without touching the view.
     */
    private fun processGeoLockedActivity(activityApiResponse: ApiResponse<ContentBean>): Boolean {
        if (activityApiResponse.data?.geoLocationMap != null &&
                activityApiResponse.data!!.geoLocationMap?.geoLocationEnabled!!) {
            if (activityApiResponse.data!!.geoLocationMap!!.geoLocationEnabled &&
                    activityApiResponse.data!!.geoLocationMap!!.geoLocationLocked) {
                // In the locked state only the title, the preview text and the unlock button are
                // visible. Surveys, photos, blocks, rating and like are all hidden.
                setShowContent(true)
                with(mView) {
                    setShowDescriptionText(true)
                    setShowSurveyTitle(false)
                    setShowSurveys(false)
                    setShowPhotosGridView(false)
                    setShowPhotosTitle(false)
                    setShowDescriptionBlocks(false)
                    setShowRating(false)
                    setShowLikeButton(false)
                    setTitle(activityApiResponse.data?.content?.title!!)
                    // When there is no preview text, setDescription is not called and the
                    // description keeps whatever it held before.
                    activityApiResponse.data!!.geoLocationMap!!.geoLocationPreviewText?.let { setDescription(HtmlHelper.fromHtml(it)) }
                    setShowUnlockGeoContentButton(true)
                    setShowLoading(false)
                }
                return true
            }
            mView.setShowGeoUnLockedMessageLayout(true)
        }
        return false
    }

    /**
     * The view is filled only when the response has no error flag. The analytics event below is
     * logged in both cases and dereferences data with !!.
     */
    internal fun processActivityApiResponse(activityApiResponse: ApiResponse<ContentBean>) {
        if (!activityApiResponse.error) {
            // Flag state is applied only for non-moderated content. In this presenter the flag
            // button is shown only through setActivityFlagged.
            if (!isModContent) {
                val isFlagged = activityApiResponse.data?.content?.isFlagged

                setActivityFlagged(isFlagged!!)
            }

            if (activityApiResponse.data?.content?.widgetCover != null) {
                mView.setThumbnailImage(activityApiResponse.data?.content?.widgetCover!!)
            }

            // Shown here first, then hidden again further down unless the voting type is LIKE.
            mView.setShowLikeButton(true)
            mView.ratingBar.collapseImmediately()
            mView.setShowDescriptionBlocks(true)

            // The plain description text is shown only when there are no hyper items and a
            // description exists. setDescription below still runs either way.
            if ((activityApiResponse.data?.content?.descriptionHyperMessage == null ||
                    activityApiResponse.data!!.content?.descriptionHyperMessage?.hyperItems == null) &&
                    activityApiResponse.data?.content?.description != null) {
                mView.setShowDescriptionText(true)
            }

            mView.setDescription(HtmlHelper.fromHtml(activityApiResponse.data?.content?.description))

            mView.setTitle(activityApiResponse.data?.content?.title!!)
            mView.setSubTitle(activityApiResponse.data!!.content!!.constructActivitySubTitle())

            if (activityApiResponse.data!!.content?.descriptionHyperMessage != null &&
                    activityApiResponse.data!!.content?.descriptionHyperMessage?.hyperItems != null) {
                mView.onDescriptionBlocksLoaded(activityApiResponse.data!!.content?.descriptionHyperMessage?.hyperItems!!)
            }

            // RATING content shows the rating bar. If the user already rated, the bar shows the
            // stored score and takes no more input.
            if (activityApiResponse.data!!.content!!.contentVotingType == ContentVotingType.RATING) {
                mView.ratingBar.collapseImmediately()
                mView.setShowRating(true)

                if (activityApiResponse.data!!.content!!.isRated) {

                    mView.setRatingValue(activityApiResponse.data!!.content!!.ratedScore)
                    mView.ratingBar.setRatingEnabled(false)

                }

            } else {
                mView.setShowRating(false)
            }

            if (activityApiResponse.data!!.content!!.commentingEnabled) {
                mView.setShowCommentsButton(true)
                // A positive count fills the view_comments string. For example, 3 comments put "3"
                // into that format. A count of zero shows add_comment instead.
                if (activityApiResponse.data!!.content!!.commentCount > 0) {
                    mView.setCommentsButtonTitle(String.format(mView.getBaseActivity().getString(R.string.view_comments),
                            activityApiResponse.data!!.content!!.commentCount.toString()))
                } else {
                    mView.setCommentsButtonTitle(mView.getBaseActivity().getString(R.string.add_comment))
                }
            } else {
                mView.setShowCommentsButton(false)
            }

            val contentVotingType: ContentVotingType? = activityApiResponse.data!!.content!!.contentVotingType

            // Only LIKE voting keeps the like button, and it then reflects whether the user
            // already liked the content.
            if (contentVotingType == ContentVotingType.LIKE) {
                mView.setShowLikeButton(true)
                mView.onActivityLiked(activityApiResponse.data!!.content!!.isLiked)
            } else {
                mView.setShowLikeButton(false)
            }
        }

        FCApp.analyticsManager?.let {
            it.logEvent(EventDetails(EventName.LOADED_ACTIVITY)
                    .withProperties(EventProperty.getLoadedActivityProperties(isModContent, activityApiResponse.data!!)))
        }
    }

    /**
     * Each untaken required survey sets both survey flags and opens its link in a web view, unless
     * the content is geo-locked. A required survey the user already took finishes the screen when
     * contentLandingDisabled is set. The full list is passed to the view either way, but the
     * section is shown only when the list is non-empty and not locked.
     */
    internal fun processSurveysApiResponse(surveysApiResponse: ApiResponse<SurveysApiResponse>) {
        if (surveysApiResponse.data?.surveys != null) {
            surveysApiResponse.data!!.surveys?.let {
                for (survey in it) {
                    if (survey.type == SurveyType.REQUIRED && !survey.takenByUser && !isGeoLocked) {
                        hasRequiredSurvey = true
                        isShowingSurvey = true
                        WebViewHelper.showSurvey(mView.getBaseActivity(), survey.link)
                    } else if (survey.type == SurveyType.REQUIRED && survey.takenByUser) {
                        // Needs the content response to be cached already. The concat order in
                        // loadActivity ensures this.
                        if (activityApiResponse?.data?.content!!.contentLandingDisabled) {
                            mView.getBaseActivity().finish()
                        }
                    }

                }
                mView.clearSurveys()
                mView.onActivitySurveysLoaded(surveysApiResponse.data!!.surveys!!)
                if (surveysApiResponse.data!!.surveys!!.any() && !isGeoLocked) {
                    mView.setShowSurveyTitle(true)
                    mView.setShowSurveys(true)
                }
            }
        }
    }

    /**
     * A missing response or list becomes an empty list. The photo section is shown when the
     * content is not locked and either attaching is enabled or at least one attachment exists. For
     * example, attaching disabled with 2 attachments shows it, while disabled with 0 leaves it
     * unchanged.
     */
    internal fun processAttachmentsApiResponse(attachmentsApiResponse: ApiResponse<AttachmentsApiResponse>?) {
        this.attachmentsApiResponse = attachmentsApiResponse
        var attachments: ArrayList<Attachment> = arrayListOf()

        if (attachmentsApiResponse?.data?.attachments != null) {
            attachments = attachmentsApiResponse.data?.attachments!!
        }

        // The view's list is cleared before onAttachmentsLoaded, so a reload does not add
        // duplicate entries.
        mView.attachments.clear()

        // Defaults to false when the content is not cached.
        val isAttachmentEnabled = activityApiResponse?.data?.content?.attachToContentEnabled ?: false

        mView.onAttachmentsLoaded(isAttachmentEnabled, isModContent, attachments)

        if (!isGeoLocked && (isAttachmentEnabled || (!isAttachmentEnabled && attachments.any()))) {
            mView.setShowPhotosTitle(true)
            mView.setShowPhotosGridView(true)
        }
    }

    private fun setUpRatingListener() {
        // A finished rating is forwarded only while the cached content is unrated. The !! requires
        // the content to have loaded.
        mView.ratingBar.setRatingListener(object : RatingListener {
            override fun finishedRating(value: Int) {
                if (!activityApiResponse?.data?.content!!.isRated) {
                    onRatingClicked(value)
                }
            }
        })
    }

    /**
     * Only the id and the moderation flag are kept. They are read back by onRestoreInstanceState
     * and onCreateChild.
     */
    fun onSaveInstanceState(outState: Bundle?, outPersistentState: PersistableBundle?) {
        outState?.putString("activityId", activityId)
        outState?.putBoolean("isModContent", isModContent)
    }

    fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        activityId = savedInstanceState?.getString("activityId")
        // Like onCreateChild, the !! requires a non-null bundle.
        isModContent = savedInstanceState?.getBoolean("isModContent", false)!!
    }

    /**
     * On a back key press while a required survey is showing, this triggers the activity's back
     * handling. It returns false, so the dialog still receives the key.
     */
    private var surveyWebViewKeyListener: DialogInterface.OnKeyListener = DialogInterface.OnKeyListener { _, keyCode, event ->
        if (event.action == KeyEvent.ACTION_DOWN && hasRequiredSurvey && isShowingSurvey) {
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> mView.getBaseActivity().onBackPressed()
            }
        }

        false
    }

    fun flagActivity() {
        // Asks for a reason in a dialog with a text field. On OK the reason is sent to
        // flagContent, and a response without error marks the content flagged and hides the
        // keyboard.
        val alert = AlertDialog.Builder(mView.getBaseActivity())
        alert.setTitle(mView.getBaseActivity().getString(R.string.report_concern))
        val input = EditText(mView.getBaseActivity())
        input.hint = mView.getBaseActivity().getString(R.string.why_flag)
        alert.setView(input)
        // The keyboard is requested for the input before the dialog is shown.
        KeyboardHelper.showKeyboard(mView.getBaseActivity(), input)

        alert.setPositiveButton(mView.getBaseActivity().getString(R.string.ok_txt)) { dialog, whichButton ->
            FuelCycleApi.run { FuelCycleApi.endpoints.flagContent(activityId!!, input.text.toString()) }.subscribe({ articleApiResponse ->
                if (!articleApiResponse.error) {

                    setActivityFlagged(true)
                    KeyboardHelper.hideKeyboard(mView.getBaseActivity())
                }
            }, { throwable ->
                Logger.e("Error", throwable)
            })
        }

        alert.setNegativeButton(mView.getBaseActivity().getString(R.string.cancel_txt)) { dialog, _ ->
            dialog.cancel()
        }

        alert.show()
    }

    /**
     * A flagged item shows the selected icon and disables the button so it cannot be flagged
     * twice. An unflagged item shows the default icon and stays enabled. In both cases the button
     * is made visible.
     */
    internal fun setActivityFlagged(isFlagged: Boolean) {
        mView.setFlagButtonResource(if (isFlagged) R.drawable.flag_selected else R.drawable.flag_default)
        mView.setEnableFlagButton(!isFlagged)
        mView.setShowFlagButton(true)
    }

    fun onCommentsClicked() {
        // Passes the id, the moderation flag as "true" or "false", and the attachment and
        // private-comment settings read from the cached content.
        val intent = Intent(mView.getBaseActivity(), CommentsActivity::class.java)
        intent.putExtra("activityId", activityId)
        intent.putExtra("isModContent", isModContent.toString())
        intent.putExtra("isPostingAttachmentEnabled", activityApiResponse?.data?.content?.attachToCommentsEnabled)
        intent.putExtra("privateCommentsEnabled", activityApiResponse?.data?.content?.isPrivateCommentsAllowed)

        mView.getBaseActivity().startActivity(intent)
    }

    fun onUnlockGeoContentClicked() {
        // Handler() is bound to the calling thread's looper, so the loading indicator is switched
        // on in a later message on that thread.
        Handler().post {
            mView.setShowLoading(true)
        }

        LocationManager.getInstance(mView.getBaseActivity()).connect()
        // Only the first location fix is used. The listener removes itself and disconnects, then
        // checks in manually for this content, using lower-cased enum names as the type strings.
        LocationManager.getInstance(mView.getBaseActivity()).listenToLocation(this::class.java, object : LocationListener {
            override fun onLocationChanged(location: Location) {
                mView.setShowLoading(false)

                // Only one location is needed, so stop listening and disconnect
                LocationManager.getInstance(mView.getBaseActivity()).removeListeners(this@ActivityDetailPresenter.javaClass)
                LocationManager.getInstance(mView.getBaseActivity()).disconnect()

                // Check in at this location for the content, then reload it (unlocked when inside its area)
                FuelCycleApi.run {
                    FuelCycleApi.endpoints.checkIn(location.latitude, location.longitude, activityId,
                            GeoLocationCheckInType.MANUAL.toString().toLowerCase(), GeoLocationCheckInContentType.CONTENT.toString().toLowerCase())
                }.subscribe({ response ->
                    mView.setShowCannotGeoLockContent(response.data?.checkinResult != true)
                    mView.setShowUnlockGeoContentButton(response.data?.checkinResult != true)
                    if (response.data?.checkinResult == true) BusProvider.post(GeoUnlockEvent(activityId))
                    loadActivity()
                }, { t -> t.printStackTrace() })
            }

            // Provider and status changes are ignored. Only onLocationChanged drives the unlock.
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            }

            override fun onProviderEnabled(provider: String?) {
            }

            override fun onProviderDisabled(provider: String?) {
            }
        })
    }

    /**
     * When data is present, the view gets the new rating count and the bar is disabled. The !!
     * requires ratingCount to be non-null. A response without data changes nothing.
     */
    fun onRatingClicked(rating: Int) {
        FuelCycleApi.run { FuelCycleApi.endpoints.rateActivity(activityId!!, rating) }
                .subscribe({ ratingCountResponse ->
                    if (ratingCountResponse.data != null) {
                        mView.onRatingComplete(ratingCountResponse.data!!.ratingCount!!)
                        mView.ratingBar.setRatingEnabled(false)

                        // Records the posted rating value with its rating type.
                        FCApp.analyticsManager?.logEvent(EventDetails(EventName.POSTED_RATING)
                                .withProperties(EventProperty.getRatingProperties(if (isModContent) RatingType.Mod_Activity else RatingType.Mod_Activity, rating)))
                    }
                }, { t -> t.printStackTrace() })
    }

    fun onLikeClicked() {
        // Read-only users get a toast and no request is sent.
        if (MyPreferences.readOnly) {
            Toast
                    .makeText(mView.getBaseActivity(), mView.getBaseActivity().getString(R.string.no_like_only_read), Toast.LENGTH_LONG)
                    .show()
            return
        }

        FuelCycleApi.run { FuelCycleApi.endpoints.likeContent(activityId!!) }.subscribe({ likeResponse ->
            Logger.i(TAG, String.format("liked content:%s", likeResponse.data?.id))
            mView.onActivityLiked(true)
            // Broadcasts the new like count so other screens can update. The !! requires likeCount
            // in the response.
            BusProvider.post(NewLikeEvent(activityId!!, likeResponse.data?.likeCount!!))

            FCApp.analyticsManager?.let {
                val eventDetails = EventDetails(EventName.POSTED_LIKE)
                        .withProperties(EventProperty.getLikeProperty(if (isModContent) LikeType.Mod_Activity else LikeType.Mod_Activity))

                it.logEvent(eventDetails)
            }
        }, { t -> t.printStackTrace() })
    }

    fun onCommentPostedEvent(event: CommentPostedEvent) {
        // Updates the cached count and the button title locally without a reload. For example, 4
        // becomes 5, and the title now uses view_comments even if it read add_comment before.
        activityApiResponse?.data?.content!!.commentCount += 1
        mView.setCommentsButtonTitle(String.format(mView.getBaseActivity().getString(R.string.view_comments), activityApiResponse?.data?.content?.commentCount))
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.i(TAG, "onActivityResult")
        // Video session results are handled first and return early, so they never reach the survey
        // logic below.
        if (requestCode == DescriptionBlocksAdapterPresenter.VIDEO_SESSION_CODE) {
            // The video call screen hands back the sid of the room it was connected to
            val sid = data?.getStringExtra("sid")
            if (sid != null) {
                // A returned sid reports the session and logs both the connect and disconnect
                // events. A missing sid logs the failure path instead.
                onTwillioConnected(sid)
                onTwillioDisconnected()
            } else {
                onTwillioFailedToConnect()
            }
            return
        }
        // With no data Intent, finishedSurvey stays false and url stays null.
        var finishedSurvey = false
        var url: String? = null
        if (data != null) {
            finishedSurvey = data.getBooleanExtra("finishedSurvey", false)
            url = data.getStringExtra("url")
        }

        Logger.i(TAG, String.format("onActivityResult, finishedSurvey: %s, url: %s",
                finishedSurvey, url))

        // A finished survey clears hasRequiredSurvey and finishes the screen if
        // contentLandingDisabled is set. With no required survey nothing happens. A required
        // survey left unfinished always finishes the screen.
        when {
            finishedSurvey || !hasRequiredSurvey -> {
                if (finishedSurvey) {
                    hasRequiredSurvey = false
                    if (activityApiResponse?.data?.content!!.contentLandingDisabled) {
                        mView.getBaseActivity().finish()
                    }
                }
            }
            else -> mView.getBaseActivity().finish()
        }

        // The url is posted whichever branch ran, including after finish() was called.
        if (url != null) {
            BusProvider.post(FinishedSurveyEvent(url))
        }
    }

    fun onBackButtonClicked() {
        mView.getBaseActivity().onBackPressed()
    }

    fun onUploadedPhotoInActivityEvent(event: UploadedPhotoInActivityEvent) {
        // While an upload runs the content is hidden. When it ends, the content is shown again and
        // reloaded so the new photo appears.
        if (event.isUploading) {
            mView.setShowLoading(true)
            setShowContent(false)
        } else {
            // loadActivity is asynchronous, so the previous data stays visible until the new
            // responses arrive.
            loadActivity()
            mView.setShowLoading(false)
            setShowContent(true)
        }
    }

    fun onTwillioConnected(sid: String) {
        // Sends the room sid together with interviewTimeSlotId. The !! requires that preference to
        // be set before a session result arrives.
        FuelCycleApi.run { FuelCycleApi.endpoints.updateMemberVideoSession(sid, MyPreferences.interviewTimeSlotId!!) }.subscribe({ apiResponse ->
            Logger.i(TAG, "success updating video sessionSid")
        }, { t -> t.printStackTrace() })

        FCApp.analyticsManager?.logEvent(EventDetails(EventName.FC_LIVE_CONNECT)
                .withProperties(EventProperty.getVideoInterviewProperties(MyPreferences.interviewTimeSlotId!!)))
    }

    /**
     * Logs FC_LIVE_DISCONNECT with the current interview time slot id.
     */
    fun onTwillioDisconnected() {
        FCApp.analyticsManager?.logEvent(EventDetails(EventName.FC_LIVE_DISCONNECT)
                .withProperties(EventProperty.getVideoInterviewProperties(MyPreferences.interviewTimeSlotId!!)))
    }

    /**
     * Logs the same FC_LIVE_DISCONNECT event with the time slot id when no sid came back.
     */
    fun onTwillioFailedToConnect() {
        FCApp.analyticsManager?.logEvent(EventDetails(EventName.FC_LIVE_DISCONNECT)
                .withProperties(EventProperty.getVideoInterviewProperties(MyPreferences.interviewTimeSlotId!!)))
    }

    fun onDeletedCommentEvent() {
        Logger.i(TAG, "onDeletedCommentEvent")
        // The local count goes down by one without a reload. For example, 5 becomes 4 and the
        // title is formatted with 4.
        activityApiResponse?.data?.content!!.commentCount -= 1
        mView.setCommentsButtonTitle(String.format(mView.getBaseActivity().getString(R.string.view_comments), activityApiResponse?.data?.content!!.commentCount))
    }
}
