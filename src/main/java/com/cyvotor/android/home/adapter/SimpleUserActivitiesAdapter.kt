/*
 * Shows user content items as swipeable pages in a ViewPager, each with the author's name and
 * avatar, a title and an HTML description. instantiateItem builds each page from the list and
 * returns the page view itself as its key, which isViewFromObject compares by identity. A tap on a
 * page opens the detail screen for that item. Because getItemPosition always reports
 * POSITION_NONE, every setData or addData makes the pager rebuild its pages.
 */
package com.cyvotor.android.home.adapter

import android.app.Activity
import android.content.Intent
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.cyvotor.android.FCApp
import com.cyvotor.android.activity.ActivityDetailActivity
import com.cyvotor.android.api.model.Content
import com.cyvotor.android.helper.CustomLinkMovementMethod
import com.cyvotor.android.helper.HtmlHelper
import com.cyvotor.android.library.R

import de.hdodenhof.circleimageview.CircleImageView

class SimpleUserActivitiesAdapter(activity: Activity) : PagerAdapter() {
    private val TAG = "SimpleUserActivitiesAdapter"
    private var mActivity: Activity            = activity
    private var mUserContents: ArrayList<Content> = arrayListOf()

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {

        // Indexes the list directly, so the position must be below getCount.
        val userContent = mUserContents[position]
        val inflater = LayoutInflater.from(mActivity)
        // The layout is inflated without attaching, then added once at the end and returned as
        // this page's key.
        val layout = inflater.inflate(R.layout.activity_list_user_item_title_content, collection, false) as ViewGroup

        val userNameTextView : TextView = layout.findViewById(R.id.userNameTextView)
        val titleTextView    : TextView = layout.findViewById(R.id.titleTextView)
        val descriptionTextView : TextView = layout.findViewById(R.id.descriptionTextView)
        val userImageView    : CircleImageView = layout.findViewById(R.id.userImageView)

        // Lets links in the HTML description react to taps.
        descriptionTextView.movementMethod = CustomLinkMovementMethod.getInstance(mActivity)
        val textFormat = mActivity.getString(R.string.posted_by_user)
        val userName = String.format(textFormat, userContent.author?.username)

        userNameTextView.text       = userName
        titleTextView.text          = userContent.title
        descriptionTextView.text    = HtmlHelper.fromHtml(userContent.description)
        // The avatar lookup is null-safe, and user_icon is passed to the loader as the fallback
        // image.
        FCApp.getImageHelper().loadRedirectedImage(userContent.author?.avatar, userImageView,true,true,R.drawable.user_icon)

        // The listener captures this page's item, so each page opens its own entry, with the id
        // sent as a string.
        layout.setOnClickListener {
            val i = Intent(mActivity,ActivityDetailActivity::class.java)
            i.putExtra("activityId",userContent.id.toString())
            i.putExtra("isModContent",false)
            mActivity.startActivity(i)
        }
        collection.addView(layout)
        return layout
    }

    /**
     * POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged, so
     * changes show on pages already built.
     */
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun getCount(): Int {
        return mUserContents.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        (container as ViewPager).removeView(view as View)
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later addData calls append into that
     * same list.
     */
    fun setData(userContents:ArrayList<Content>){
        mUserContents = userContents
        notifyDataSetChanged()
    }

    fun addData(userContent:Content){
        mUserContents.add(userContent)
        notifyDataSetChanged()
    }

}
