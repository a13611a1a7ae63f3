/*
 * Shows a list of NotificationBean items in a RecyclerView and hands row creation and binding to a
 * MyActivitiesAdapterPresenter. The adapter constructs that presenter with itself as the
 * MyActivitiesAdapterView, so the presenter can reach the list and activity through getContent and
 * getActivity. setContent swaps the list and asks the RecyclerView to redraw, and getItemCount
 * follows the current list's size.
 */
package com.cyvotor.android.profile.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.cyvotor.android.api.model.NotificationBean
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.presenter.MyActivitiesAdapterPresenter
import com.cyvotor.android.profile.view.MyActivitiesAdapterView

class MyActivitiesAdapter(activity: Activity) : RecyclerView.Adapter<MyActivitiesAdapter.ViewHolder>(), MyActivitiesAdapterView {


    override fun getActivity(): Activity {
        return mActivity
    }

    var mContent = ArrayList<NotificationBean>()
    var mActivity: Activity = activity
    /**
     * Declared after mContent and mActivity, so both are already set when the presenter's
     * constructor receives this.
     */
    var mPresenter: MyActivitiesAdapterPresenter = MyActivitiesAdapterPresenter(this)

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        // The double-bang throws a NullPointerException if parent is null rather than passing null
        // on.
        return mPresenter.onCreateViewHolder(parent!!, viewType)
    }

    override fun getItemCount(): Int {
        return mContent.size
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        mPresenter.onBindViewHolder(holder!!, position)
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes the caller makes to it
     * show through getContent and getItemCount.
     */
    fun setContent(content: ArrayList<NotificationBean>) {
        mContent = content
        this.notifyDataSetChanged()
    }

    override fun getContent(): ArrayList<NotificationBean> {
        return mContent
    }

    /**
     * Holds the four row views, each looked up once when the holder is built.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var title: TextView = itemView.findViewById<TextView>(R.id.myActivityTitle)
        var activityTimeText: TextView = itemView.findViewById<TextView>(R.id.activityTimeText)
        var imageView: ImageView = itemView.findViewById<ImageView>(R.id.imageView)
        var videoIcon: ImageView = itemView.findViewById<ImageView>(R.id.videoIcon)
    }
}
