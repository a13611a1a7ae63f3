/*
 * Drives a paged forum screen: on creation it reads the activity id from the bundle, may open the
 * new-post screen, fetches the first page, wires scroll-to-bottom paging and applies the theme
 * colour. Each fetch asks for NUMBER_CONTENTS items starting at the adapter's current item count
 * with the current sort, and isLoading lets only one request run at a time. A response is first
 * checked for a geo lock, which shows a preview and an unlock button instead of posts; otherwise
 * the header, featured items and posts are rendered. Changing the sort or returning from a
 * successful new post clears the view's posts and fetches again.
 */
package com.cyvotor.android.activity.presenter

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import com.cyvotor.android.FCApp
import com.cyvotor.android.activity.NewPostActivity
import com.cyvotor.android.activity.view.MemberForumDetailView
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.MemberForumDetail
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.events.LoadingContentEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.HtmlHelper
import com.cyvotor.android.helper.LocationManager
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.helper.SortType
import com.cyvotor.android.library.R

class MemberForumPresenter(view: MemberForumDetailView): BasePresenter(view) {

    /**
     * Page size, sent as the limit of every fetch.
     */
    val NUMBER_CONTENTS = 10
    val TAG = "MemberForumPresenter"
    /**
     * Set before a fetch starts and cleared in both the success and the error callback; while
     * true, loadUserPosts sends no request.
     */
    var isLoading = false

    override fun onApiError(error: String) {}

    internal lateinit var memberForumActivityId: String
    /**
     * Sort key sent to the API; it starts as "activity" and only onOptionMenuSelected changes it.
     */
    var currentSort: String

    var totalItemCount = 0
    var visibleItemCount: Int = 0
    var pastVisibleItems: Int = 0

    var activityApiResponse: ApiResponse<MemberForumDetail>? = null
    var mView: MemberForumDetailView

    /**
     * True once a response has empty or null contents; it stops scroll paging until a sort change
     * resets it.
     */
    var noMoreContent = false

    init {
        this.mView = view
        this.currentSort = "activity"
    }

    override fun onCreateChild(savedInstance: Bundle?) {
        // Precondition: the bundle must be non-null and hold "activityId", or the !! throws; after
        // it the compiler treats savedInstance as non-null below.
        memberForumActivityId = savedInstance?.getString("activityId")!!

        val isPosting = savedInstance.getBoolean("isPosting", false)

        if (isPosting) {
            onAddPostClicked()
        }

        loadUserPosts(false)
        setupLazyLoading()
        setupThemeUI()
    }

    override fun getActionBarTitle(): String? {
        return mView.baseActivity.getString(R.string.member_forum_title)
    }

    override fun onReadOnlyAccess() {
        Toast.makeText(mView.baseActivity, mView.baseActivity.getString(R.string.no_posting_only_read), Toast.LENGTH_LONG).show()
        mView.setEnablePostButton(false)
    }

    private fun setShowPostButton(show: Boolean) {
        /* Only show button if the user has not read-only access */
        if (!MyPreferences.readOnly) {
            mView.setShowPostButton(show)
        }
    }

    private fun setupLazyLoading() {
        mView.scrollView.setOnScrollChangeListener { v: android.support.v4.widget.NestedScrollView?, _, scrollY, _, _ ->

            val view = v?.getChildAt(0)
            // How far the content can scroll. For a 3000 px child in a 1200 px viewport, diff is
            // 1800, so paging starts only when scrollY reaches exactly 1800.
            val diff = (view?.measuredHeight!! - v!!.measuredHeight)

            if (scrollY == diff) {
                Logger.i(TAG, "BOTTOM SCROLL")
                if (!noMoreContent) {
                    loadUserPosts(true)
                }
            }
        }
    }

    private fun setupThemeUI() {
        // The stored theme colour must be a string Color.parseColor accepts, or this throws
        // IllegalArgumentException.
        mView.setPostButtonColor(Color.parseColor(MyPreferences.themeColor))
        mView.setGeoUnlockButtonBackgroundColor(Color.parseColor(MyPreferences.themeColor))
    }

    private fun reloadUserPosts() {
        mView.clearUserPosts()
        loadUserPosts(false)
    }

    private fun loadUserPosts(isPaginating: Boolean) {
        // A first load hides the whole layout behind the full-screen loader, while paging only
        // raises the progress event; these UI changes run even when the isLoading guard below
        // skips the request.
        if (!isPaginating) {
            mView.setShowLoading(true)
            mView.setShowMainLayout(false)
            setShowPostButton(false)
            mView.setShowGeoUnLockedMessageLayout(false)
        } else {
            setShowProgressBar(true)
        }

        if (!isLoading) {
            isLoading = true
            // The offset is the number of items already in the adapter: with 20 loaded, this asks
            // for 10 items from position 20.
            FuelCycleApi.run { FuelCycleApi.endpoints.getMemberForumContent(memberForumActivityId, mView.adapter.itemCount, NUMBER_CONTENTS, currentSort) }
                .doOnError {
                    mView.setShowLoading(false)
                    setShowProgressBar(false)
                    mView.onApiError(mView.baseActivity.getString(R.string.api_error))
                }
                .subscribe( { apiResponse ->
                    activityApiResponse = apiResponse

                    val contents = activityApiResponse?.data?.contents

                    // An empty or missing page marks the end of the list.
                    noMoreContent = contents?.isEmpty() ?: true

                    // A geo-locked response replaces normal rendering entirely.
                    if (!processGeoLockedActivity(apiResponse)) {
                        processActivityApiResponse(apiResponse)
                    }

                    isLoading = false
            }, {
                    isLoading = false
                    RuntimeException()
                } )
        }
    }

    /**
     * Renders an unlocked response: logs a view event, fills the header, featured items and posts,
     * then swaps the loader for the main layout. The data and its module title must be non-null,
     * or the !! calls throw.
     */
    internal fun processActivityApiResponse(activityApiResponse: ApiResponse<MemberForumDetail>) {
        val analyticsManager = FCApp.analyticsManager
        analyticsManager?.logEvent(
                EventDetails(EventName.MEMBER_FORUM_VIEW)
                        .withProperties(EventProperty.getMemberForumViewProperties(activityApiResponse.data!!)))

        mView.setShowUnlockGeoContentButton(false)

        mView.setTitle(activityApiResponse.data?.userContentModule?.title!!)

        activityApiResponse.data?.userContentModule?.description?.let {
            mView.setDescription(HtmlHelper.fromHtml(it))
        }

        activityApiResponse.data?.userContentModule?.instructions?.let {
            mView.setInstructions(HtmlHelper.fromHtml(it))
        }

        // A null featured list counts as absent, so both the section and its title are hidden.
        val isFeatureContentPresent = activityApiResponse.data?.featuredContents?.isNotEmpty() ?: false

        mView.setShowFeaturedContent(isFeatureContentPresent)
        mView.setShowFeaturedTitle(isFeatureContentPresent)

        if (isFeatureContentPresent) {
            mView.setUserFeaturedActivities(activityApiResponse.data?.featuredContents!!)
        }


        mView.setShowNoMemberPostsView(false)

        val contents = activityApiResponse.data?.contents
        // The empty-state view shows when contents are null, or when a page is empty and nothing
        // has been loaded yet; an empty page while paging keeps the posts already shown.
        if (contents != null) {
            if (!contents.isEmpty()) {
                mView.setUserActivities(contents)

            } else if (mView.adapter.itemCount == 0) {
                mView.setShowNoMemberPostsView(true)
            }
        } else {
            mView.setShowNoMemberPostsView(true)
        }

        mView.setShowLoading(false)
        mView.setShowMainLayout(true)
        setShowPostButton(true)
        mView.setShowUserPosts(true)

        setShowProgressBar(false)
    }

     /**
      * Returns true only when geolocation is enabled and locked, after showing the title, preview
      * text and unlock button with all post sections hidden. If it is enabled but unlocked, it
      * shows the unlocked message and returns false so normal rendering follows; a missing map or
      * a disabled one also returns false.
      */
     private fun processGeoLockedActivity(activityApiResponse: ApiResponse<MemberForumDetail>): Boolean {
         activityApiResponse.data?.geoLocationMap?.let {
            if (it.geoLocationEnabled) {
                if (it.geoLocationLocked) {
                    mView.setShowMainLayout(true)

                    mView.setShowFeaturedTitle(false)
                    mView.setShowFeaturedContent(false)
                    mView.setShowUserPosts(false)
                    mView.setShowNoMemberPostsView(false)

                    mView.setShowLoading(false)

                    mView.setTitle(activityApiResponse.data?.userContentModule?.title!!)

                        it.geoLocationPreviewText?.let {
                            mView.setDescription(HtmlHelper.fromHtml(it))
                        }

                    mView.setShowUnlockGeoContentButton(true)

                    return true
                }

                mView.setShowGeoUnLockedMessageLayout(true)
            }
        }

        return false
    }

    /**
     * The progress indicator is driven through the event bus, not through the view.
     */
    private fun setShowProgressBar(show: Boolean) {
        BusProvider.post(LoadingContentEvent(show))
    }

    fun onOptionMenuSelected(itemId: Int) {
        // Reset so paging works again under the new sort; an unmatched item id keeps the old sort
        // but still logs and reloads.
        noMoreContent = false

        if (itemId == R.id.itemRecommended) {
            currentSort = "priority"
        } else if (itemId == R.id.itemViews) {
            currentSort = "views"
        } else if (itemId == R.id.itemDatePosted) {
            currentSort = "date"
        } else if (itemId == R.id.itemTitle) {
            currentSort = "index"
        } else if (itemId == R.id.itemActivity) {
            currentSort = "activity"
        }

        FCApp.analyticsManager?.logEvent(
                EventDetails(EventName.CHANGED_SORTING)
                        .withProperties(EventProperty.getChangedSortingProperties(currentSort, SortType.Member_Forum)))

        reloadUserPosts()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.i(TAG, "onActivityResult")
        // Any result other than OK closes the screen whatever the request code; OK with an
        // unmatched code does nothing.
        when (resultCode) {
            Activity.RESULT_OK -> when (requestCode) {
                NewPostActivity.NEW_POST_ACTIVITY_CODE -> reloadUserPosts()
            }
            else -> {
                mView.baseActivity.finish()
            }
        }
    }

    fun onAddPostClicked() {
        if (MyPreferences.readOnly) {
            Toast.makeText(mView.baseActivity, mView.baseActivity.getString(R.string.no_posting_only_read), Toast.LENGTH_LONG).show()
        } else {
            val newPostIntent = Intent(mView.baseActivity, NewPostActivity::class.java)
            newPostIntent.putExtra("moduleId", memberForumActivityId)
            mView.baseActivity.startActivityForResult(newPostIntent, NewPostActivity.NEW_POST_ACTIVITY_CODE)
        }
    }

    fun onUnlockGeoContentClicked() {
        // Handler() binds to the calling thread's looper, so the loader is shown after the current
        // message finishes.
        Handler().post{
            mView.setShowLoading(true)
        }

        LocationManager.getInstance(mView.baseActivity).connect()
        // Registers a listener keyed by this presenter's class; GeoUnlockLocationListener gets the
        // presenter to act on location updates.
        LocationManager.getInstance(mView.baseActivity).listenToLocation(this.javaClass, GeoUnlockLocationListener(this))
    }
}
