/*
 * Backs an adapter view with reward rows and hands every row's view to a RewardsAdapterPresenter.
 * The adapter holds the reward list, activity and point balance, and the presenter reads them back
 * through the RewardsAdapterView getters. Position serves as both item and item id.
 */
package com.cyvotor.android.rewards.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.cyvotor.android.api.model.Reward
import com.cyvotor.android.library.R
import com.cyvotor.android.rewards.presenter.RewardsAdapterPresenter
import com.cyvotor.android.rewards.view.RewardsAdapterView
import com.cyvotor.android.view.GridViewItem

import java.util.ArrayList

class RewardsAdapter(activity: Activity, isRedeemedReward: Boolean) : BaseAdapter(), RewardsAdapterView {

    var mActivity = activity
    /**
     * Built with this adapter as its view, so the presenter queries content, activity and points
     * from here.
     */
    var mPresenter: RewardsAdapterPresenter = RewardsAdapterPresenter(this, isRedeemedReward)
    var mContent = ArrayList<Reward>()
    var availablePoints : Int = 0

    override fun isEmpty(): Boolean {
        return mContent.isEmpty()
    }


    /**
     * The presenter decides whether to reuse convertView or build a new row.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return mPresenter.getView(position, convertView, parent)
    }

    override fun getCount(): Int {
        return mContent.size
    }

    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getContent(): ArrayList<Reward> {
        return mContent
    }

    override fun getActivity(): Activity {
        return mActivity
    }

    /**
     * Appends to the existing content rather than replacing it, so two calls keep both batches.
     */
    fun setRewards(rewards: ArrayList<Reward>, availablePoints : Int) {
        mContent.addAll(rewards)
        notifyDataSetChanged()
        this.availablePoints = availablePoints
    }

    override fun getRewardPoints(): Int {
        return availablePoints
    }

    /**
     * Holds one row's child views, looked up by id once; a missing id yields null.
     */
    class ViewHolder(itemView: View) {
        var imageView: GridViewItem? = itemView.findViewById(R.id.rewardImageView) as GridViewItem?
        var pointsTextView: TextView? = itemView.findViewById(R.id.pointsTextView) as TextView?
        var rewardsNameTextview: TextView? = itemView.findViewById(R.id.rewardsNameTextview) as TextView?
        var lock: ImageView? = itemView.findViewById(R.id.lock) as ImageView?

    }
}
