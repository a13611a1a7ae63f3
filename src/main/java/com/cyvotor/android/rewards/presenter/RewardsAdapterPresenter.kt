/*
 * Builds one cell of a rewards grid in the shape of an adapter's getView, recycling cells through
 * a holder kept in the view's tag. Each cell shows the title, the points and a lock, and picks one
 * of three image loaders from the thumbnail URL. A tap opens the reward screen with the reward as
 * JSON and the user's points. The redeemed list uses the same class, and there the lock never
 * shows.
 */
package com.cyvotor.android.rewards.presenter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.cyvotor.android.FCApp
import com.cyvotor.android.api.model.RewardAvailability
import com.cyvotor.android.helper.ConfigHelper
import com.cyvotor.android.helper.URLHelper
import com.cyvotor.android.library.R
import com.cyvotor.android.rewards.RewardActivity
import com.cyvotor.android.rewards.adapter.RewardsAdapter
import com.cyvotor.android.rewards.view.RewardsAdapterView
import com.google.gson.GsonBuilder

class RewardsAdapterPresenter(view: RewardsAdapterView, isRedeemedReward: Boolean) {
    val TAG = "RewardsAdapterPresenter"
    var mView = view
    var mIsRedeemedReward = isRedeemedReward

    fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: RewardsAdapter.ViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(mView.getActivity()).inflate(R.layout.reward_grid_item, parent, false)
            holder = RewardsAdapter.ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            // A recycled view must have come from this method, because only those carry a
            // ViewHolder tag; any other tag fails the cast.
            holder = convertView.tag as RewardsAdapter.ViewHolder
        }

        val reward = mView.getContent()[position]
        holder.rewardsNameTextview?.text = reward.title
        holder.pointsTextView?.text = mView.getActivity().getString(R.string.reward_points, reward.redemptionValue)
        // The lock shows only for a locked reward outside the redeemed list.
        holder.lock?.visibility =
                if (!mIsRedeemedReward && reward.availability == RewardAvailability.locked) View.VISIBLE else View.GONE

        val imageUrl = reward.thumbUrl
        val imageView = holder.imageView
        if (imageUrl != null && imageView != null) {
            // A thumbnail on the app's own base URL and a value that is not a URL both go through
            // the redirect loader, with different first flags; any other URL loads directly.
            if (imageUrl.contains(ConfigHelper.getBaseUrl())) {
                FCApp.imageHelper.loadRedirectedImage(imageUrl, imageView, false, false)
            } else if (!URLHelper.isURL(imageUrl)) {
                FCApp.imageHelper.loadRedirectedImage(imageUrl, imageView, true, false)
            } else {
                FCApp.imageHelper.loadImage(imageUrl, imageView)
            }
        }

        // The listener is set again on every bind, so a recycled cell opens the reward it now
        // shows, not the one it was first made for.
        view.setOnClickListener {
            val intent = Intent(mView.getActivity(), RewardActivity::class.java)
            intent.putExtra("reward", GsonBuilder().create().toJson(reward))
            intent.putExtra("availablePoints", mView.getRewardPoints())
            mView.getActivity().startActivity(intent)
        }

        return view
    }
}
