/*
 * Supplies the grid-cell presenter with the rewards, an activity for inflating views and starting
 * screens, and the user's points.
 */
package com.cyvotor.android.rewards.view

import android.app.Activity

import com.cyvotor.android.api.model.Reward

import java.util.ArrayList

interface RewardsAdapterView {
    fun getContent(): ArrayList<Reward>

    fun getActivity(): Activity

    fun getRewardPoints(): Int
}
