/*
 * Supplies the rewards pager with its pages. Position 0 gets a new available-rewards fragment, and
 * every other position gets a redeemed-rewards fragment. The page count and the tab titles both
 * come from one string-array resource, so the number of tabs follows that array's length.
 */
package com.cyvotor.android.rewards.adapter

import android.app.Activity
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.cyvotor.android.library.R
import com.cyvotor.android.rewards.AvailableRewardsFragment
import com.cyvotor.android.rewards.RedeemedRewardsFragment

class RewardsPagerAdapter(activity: Activity, fm: FragmentManager?) : FragmentPagerAdapter(fm) {

    private var mActivity: Activity = activity

    private val titles : Array<String> = mActivity.getResources().getStringArray(R.array.rewards_tabs)

    /**
     * FragmentPagerAdapter calls this only when it has no cached fragment for the position.
     */
    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> return AvailableRewardsFragment()
            else -> return RedeemedRewardsFragment()
        }
    }

    override fun getCount(): Int {
        return titles.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }
}
