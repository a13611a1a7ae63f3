/*
 * Gives the rewards tab presenter its host activity, pager and toolbar, and lets it set the title
 * text and its color.
 */
package com.cyvotor.android.rewards.view

import android.app.Activity
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar

interface RewardsFragmentView {
    fun getParentActivity(): Activity

    fun getRewardViewPager(): ViewPager

    fun getRewardsToolbar(): Toolbar

    fun setTextTitle(text: String)

    fun setTextColor(color: Int)
}
