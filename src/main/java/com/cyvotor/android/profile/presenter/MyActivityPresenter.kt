/*
 * Drives the user's activity screen. On creation it collapses the stats panel and fetches the
 * user's activities, then shows the list without avatar-change entries and fills the stats panel
 * from the same response. A tap on the banner toggles the panel between its collapsed and expanded
 * heights. isExpanded tracks the current state, and the arrow is rotated to match.
 */
package com.cyvotor.android.profile.presenter

import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.Activities
import com.cyvotor.android.api.model.ActivitiesStat
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.NotificationBean
import com.cyvotor.android.api.model.NotificationType
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.ViewAnimationUtils
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.view.MyActivityView
import rx.functions.Action1

class MyActivityPresenter(view: MyActivityView) : BasePresenter(view) {
    /**
     * Starts false to match the collapse done in onCreateChild; only toggleStatView changes it.
     */
    private var isExpanded = false


    var mView: MyActivityView = view

    override fun onCreateChild(savedInstance: Bundle?) {
        collapseStatsView()
        loadActivities()
    }
    override fun onApiError(error: String) = Unit
    override fun onReadOnlyAccess() = Unit

    override fun getActionBarTitle(): String? {
        return mView.getBaseActivity().getString(R.string.my_activity_title)
    }

    /**
     * -180 degrees turns the arrow upside down while the panel is expanded, and 0 restores it.
     */
    private fun switchTheArrowIconUpsideDown(upsideDown: Boolean) {
        if (upsideDown)
            mView.setBannerArrowImageRotation(-180f)
        else
            mView.setBannerArrowImageRotation(0f)
    }

    fun loadActivities() {
        mView.setShowProgressBar(true)
        mView.getStatView().visibility = View.GONE
        // The types are sent as one comma-separated string in a one-element array, with arguments
        // 0 and 5000. On failure, doOnError hides the progress bar and shows a toast before the
        // error reaches the subscriber's handler, which only prints the stack trace.
        FuelCycleApi.run { FuelCycleApi.endpoints.getUserActivities(arrayOf("CONTENTS, SURVEYS, UPLOADS, COMMENT, VOTINGS, FOLLOWINGS, FLAGS"), 0, 5000) }.doOnError {
            mView.setShowProgressBar(false)
            Toast.makeText(mView.getBaseActivity(), mView.getBaseActivity().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
        }.subscribe({ response: ApiResponse<Activities> ->
            mView.setShowProgressBar(false)
            // A null or empty list shows the no-activities state and keeps the stat view hidden.
            if (response.data?.activities != null && !response.data?.activities!!.isEmpty()) {
                mView.getStatView().visibility = View.VISIBLE
                val items = ArrayList<NotificationBean>()
                for (item in response.data?.activities!!) {
                    // Drops USER_AVATAR entries, so of three items where one is USER_AVATAR, two
                    // are shown. If every entry is USER_AVATAR, an empty list is set while the
                    // stat view stays visible.
                    if (item.type !== NotificationType.USER_AVATAR)
                        items.add(item)
                }
                mView.setContent(items)
                if (response.data != null && response.data?.stats != null)
                    showStat(response.data?.stats!!)
            } else {
                mView.setShowNoActivities(true)
                mView.getStatView().visibility = View.GONE
            }
        }, Action1 { it.printStackTrace() })
    }

    /**
     * Fills four rows with two counters each, converting every count to its string form.
     */
    fun showStat(stats: ActivitiesStat) {
        mView.setStat1LeftTextView(stats.totalCount.toString())
        mView.setStat1RightTextView(stats.loginCount.toString())

        mView.setStat2LeftTextView(stats.contentCount.toString())
        mView.setStat2RightTextView(stats.surveyCount.toString())

        mView.setStat3LeftTextView(stats.uploadCount.toString())
        mView.setStat3RightTextView(stats.commentsCount.toString())

        mView.setStat4LeftTextView(stats.votingCount.toString())
        mView.setStat4RightTextView(stats.followingCount.toString())
    }

    fun toggleStatView() {
        isExpanded = if (isExpanded) {
            collapseStatsView()
            false
        } else {
            expandStatsView()
            true
        }

        switchTheArrowIconUpsideDown(isExpanded)
    }

    /**
     * Expand and collapse use the same duration resource and differ only in the target height
     * dimension, which toInt truncates to whole pixels.
     */
    fun expandStatsView() {
        ViewAnimationUtils.expand(mView.getStatView() as View,
                mView.getBaseActivity().resources.getInteger(R.integer.stats_expand_animation_duration),
                mView.getBaseActivity().resources.getDimension(R.dimen.expanded_stats_height).toInt())
    }

    fun collapseStatsView() {
        ViewAnimationUtils.collapse(mView.getStatView() as View,
                mView.getBaseActivity().resources.getInteger(R.integer.stats_expand_animation_duration),
                mView.getBaseActivity().resources.getDimension(R.dimen.collapsed_stats_height).toInt())
    }

}
