/*
 * Builds the fragments for a paged view, choosing each page's fragment by its position relative to
 * the page count passed in. The first page and the last two are fixed, and the middle pages depend
 * on that count.
 */
package com.cyvotor.android.home.adapter

import android.app.Activity
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.cyvotor.android.annoucments.AnnouncementsFragment
import com.cyvotor.android.home.fragment.ExploreFragment
import com.cyvotor.android.library.R
import com.cyvotor.android.notifications.NotificationsFragment
import com.cyvotor.android.profile.fragment.ProfileFragment
import com.cyvotor.android.rewards.RewardsFragment

import org.jetbrains.anko.bundleOf

class ExploreFragmentsAdapter(activity: Activity, fm: FragmentManager?, private val count: Int)
    : FragmentPagerAdapter(fm) {

    private val mActivity = activity
    private val titles = mActivity.resources.getStringArray(R.array.rewards_tabs)

    override fun getItem(position: Int): Fragment {
        // Branches are tried top to bottom, so position 0 always wins. With count 5 the pages are
        // Explore, Rewards, Profile, Notifications, Announcements. With count 4 they are Explore,
        // Profile, Notifications, Announcements.
        return when {
            position == 0 -> ExploreFragment::class.java.newInstance().apply {
                arguments = bundleOf()
            }
            position == count - 2 -> NotificationsFragment::class.java.newInstance().apply {
                arguments = bundleOf()
            }
            position == count - 1 -> AnnouncementsFragment::class.java.newInstance().apply {
                arguments = bundleOf()
            }
            // Rewards appears only when there are more than four pages.
            count > 4 && position == 1 -> RewardsFragment::class.java.newInstance().apply {
                arguments = bundleOf(
                        "userName" to "Rewards - Not Implemented Yet"
                )
            }
            else -> ProfileFragment::class.java.newInstance().apply {
                arguments = bundleOf(
                        "userName" to "Profile - Not Implemented Yet"
                )
            }
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        return ""
    }

    /**
     * The same count also sets which positions map to the last two fragments.
     */
    override fun getCount(): Int = count
}
