/*
 * Loads the user's rewards from the API and passes them to a RewardsView, showing the loading
 * indicator while the request runs. A filter catches a missing or empty reward list and switches
 * the view to its empty state, so the subscriber only receives non-empty lists. The point balance
 * is shown as styled text in the theme color, split between a regular and a heavy font.
 */
package com.cyvotor.android.rewards.presenter

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.library.R
import com.cyvotor.android.rewards.view.RewardsView

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan
import uk.co.chrisjenx.calligraphy.TypefaceUtils

class AvailableRewardsPresenter(view: RewardsView) {
    val TAG = "RewardsPresenter"
    var mView = view

    /**
     * The saved bundle is not read; each call starts a new load.
     */
    fun onCreate(savedInstance: Bundle?) {
        loadRewards()
    }

    private fun loadRewards() {
        mView.setShowLoading(true)
        FuelCycleApi.run { FuelCycleApi.endpoints.getRewards() }
                .filter {
                    val rewards = it.data?.items
                    // Returning false here means the success block never runs, so loading must be
                    // hidden in this branch.
                    if (rewards == null || rewards.isEmpty()) {
                        setShowRewardEmpty(true)
                        mView.setShowLoading(false)
                        return@filter false
                    }
                    return@filter true
                }
                .subscribe ({
                    // These non-null assertions depend on the filter, which checks items but not
                    // availablePoints.
                    val response = it.data!!
                    setAvailablePoints(response.availablePoints!!)
                    val rewards = response.items!!
                    Logger.i(TAG, String.format("available: %s", rewards[0].availability))
                    mView.onRewardsLoaded(rewards, response.availablePoints)
                    mView.scrollViewToTop()
                    mView.setShowLoading(false)

                    // log event
                    FCApp.analyticsManager?.logEvent(EventDetails(EventName.LOADED_AVAILABLE_REWARDS)
                        .withProperties(EventProperty.getRewardsProperties(rewards.size)))
                }, {
                    // On failure only the loading indicator is cleared; neither the empty view nor
                    // the reward view is toggled.
                    mView.setShowLoading(false)
                    RuntimeException()
                })
    }

    private fun setShowRewardEmpty(show: Boolean) {
        mView.setShowRewardEmptyView(show)
        // The empty view and the reward view are always set to opposite visibility.
        mView.setShowRewardView(!show)
    }

    private fun setAvailablePoints(value: Int) {
        val text = mView.parentActivity.getString(R.string.available_points)
        val formatted = String.format(text, value)
        val spannable = SpannableString(formatted)
        // The color span covers the whole formatted string.
        spannable.setSpan(ForegroundColorSpan(Color.parseColor(MyPreferences.themeColor)), 0, formatted.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val tRegular = TypefaceUtils.load(mView.parentActivity.assets, "fonts/SFUIDisplay-Regular.ttf")
        val regular = CalligraphyTypefaceSpan(tRegular)
        // The split at index 18 is fixed: text before it gets the regular face, and everything
        // from 18 to the end gets the heavy face, so the formatted string must be at least 18
        // characters long.
        spannable.setSpan(regular, 0, 18, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        val tHeavy = TypefaceUtils.load(mView.parentActivity.assets, "fonts/SFUIDisplay-Heavy.ttf")
        val heavy = CalligraphyTypefaceSpan(tHeavy)
        spannable.setSpan(heavy, 18, formatted.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        mView.setAvailablePoints(spannable)
    }
}
