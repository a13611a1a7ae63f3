package com.cyvotor.android.login.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.cyvotor.android.api.model.Community
import com.cyvotor.android.events.PostLoginCommunitiesEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.library.R

import java.util.UUID

/**
 * Adapter for the communities per user.
 * Provides the list where the user will
 * choose where to go in the app.
 */
class CommunitiesAdapter(activity: Activity) : RecyclerView.Adapter<CommunitiesAdapter.ViewHolder>() {

    // Contents to be shown in the list.
    var mContent = ArrayList<Community>()

    // Activity used to inflate the item views
    val mActivity = activity

    /**
     * When a holder is created, we create the view for it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommunitiesAdapter.ViewHolder {
        // Passing the parent gives the item correct layout params; attachToRoot is false because
        // RecyclerView attaches the view itself.
        val view = LayoutInflater.from(mActivity)
                .inflate(R.layout.list_item_community, parent, false)
        return ViewHolder(view)
    }

    /**
     * Method that determines the size of the contents.
     */
    override fun getItemCount(): Int {
        return mContent.size
    }

    /**
     * Method that gets the view and binds contents to it.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Set text
        holder.textView.text = mContent[position].name
        // Set listener for the community clicked - posts its id and name on the bus
        holder.view.setOnClickListener {
            // The item is read at click time from whatever list mContent holds then.
            val community = mContent[position]
            // Each click gets a fresh random requestId, so repeated clicks post distinct events. A
            // null id or name throws a NullPointerException here.
            BusProvider.post(PostLoginCommunitiesEvent(
                    requestId = UUID.randomUUID().toString(),
                    id = community.id!!,
                    name = community.name!!))
        }
    }

    /**
     * Replaces the contents of the adapter.
     *
     * @param communities contents to be shown in the adapter.
     */
    fun setData(communities: ArrayList<Community>) {
        // The caller's list is kept by reference, not copied, and every row is rebound.
        mContent = communities
        notifyDataSetChanged()
    }

    /**
     * Viewholder class holding the item view
     * and its text view.
     */
    class ViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
        var view: View = itemView
        /**
         * Looked up once per holder and reused on every bind.
         */
        var textView: TextView = itemView.findViewById(R.id.communityTextView) as TextView
    }

}
