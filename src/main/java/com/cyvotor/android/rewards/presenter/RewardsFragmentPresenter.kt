package com.cyvotor.android.rewards.presenter

import android.graphics.Color
import android.os.Bundle

import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.library.R
import com.cyvotor.android.rewards.view.RewardsFragmentView

class RewardsFragmentPresenter(view: RewardsFragmentView) {
    val TAG = "RewardsFragmentPresenter"
    var mView = view

    fun onCreate(savedInstance: Bundle?) {
        mView.setTextTitle(mView.getParentActivity().getString(R.string.rewards_title))
        mView.setTextColor(Color.parseColor(MyPreferences.themeColor))
    }

    // A reward was redeemed: the tabs are rebuilt so that the points and both lists are loaded again
    fun onRedeemedRewardEvent() {
        val viewPager = mView.getRewardViewPager()
        viewPager.adapter = viewPager.adapter
    }
}
