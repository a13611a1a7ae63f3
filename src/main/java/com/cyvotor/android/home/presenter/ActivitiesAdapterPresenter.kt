/*
 * Binds a list of activities, read through mView, into two kinds of row and sends taps on them to
 * the detail, forum or posting screens. Moderated rows are built from their first content, and
 * user rows show a pager of posts. The adapter's getItemViewType, onCreateViewHolder and
 * onBindViewHolder delegate here, and the layout id serves as the viewType, so creating and
 * binding a row pick the same holder class. Event handlers update a bound holder in place and
 * write the new state back into the shared content list, so a later rebind shows the same values.
 */
package com.cyvotor.android.home.presenter

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.cyvotor.android.FCApp
import com.cyvotor.android.activity.ActivityDetailActivity
import com.cyvotor.android.activity.MemberForumActivity
import com.cyvotor.android.api.model.ActivityType
import com.cyvotor.android.api.model.Content
import com.cyvotor.android.api.model.ContentModulesBean
import com.cyvotor.android.api.model.GeoLocationMap
import com.cyvotor.android.events.CommentPostedEvent
import com.cyvotor.android.events.GeoUnlockEvent
import com.cyvotor.android.events.NewLikeEvent
import com.cyvotor.android.events.NewUserPostEvent
import com.cyvotor.android.helper.HtmlHelper
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.home.adapter.ActivitiesAdapter
import com.cyvotor.android.home.view.ActivitiesAdapterView
import com.cyvotor.android.library.R

/**
 * Keeps no list of its own: on every call it reads the items, the context and the adapter through
 * mView.
 */
class ActivitiesAdapterPresenter(view: ActivitiesAdapterView) {

    var mView = view
    val TAG = "ContentAdapterPresenter"

    /**
     * Opens the detail screen with isModContent true. onCommentsClicked opens the same screen with
     * false.
     */
    private fun onActivityClicked(activityId: String) {
        val intent = Intent(mView.activity, ActivityDetailActivity::class.java)
        intent.putExtra("activityId", activityId)
        intent.putExtra("isModContent", true)
        mView.activity.startActivity(intent)
    }

    /**
     * Opens the member forum for browsing. onPostClicked opens the same screen with isPosting set.
     */
    private fun onMemberForumClicked(activityId: String) {
        val intent = Intent(mView.activity, MemberForumActivity::class.java)
        intent.putExtra("activityId", activityId)
        mView.activity.startActivity(intent)
    }

    private fun onPostClicked(activityId: String) {

        // In read-only mode a toast is shown and no screen is opened.
        if (MyPreferences.readOnly) {
            Toast.makeText(mView.activity, mView.activity.getString(R.string.no_posting_only_read), Toast.LENGTH_LONG).show()
        } else {
            val intent = Intent(mView.activity, MemberForumActivity::class.java)
            intent.putExtra("activityId", activityId)
            intent.putExtra("isPosting", true)
            mView.activity.startActivity(intent)
        }

    }

    /**
     * Uses the content's own id, not the id of the activity that wraps it.
     */
    private fun onCommentsClicked(content: Content) {
        val intent = Intent(mView.activity, ActivityDetailActivity::class.java)
        intent.putExtra("activityId", content.id.toString())
        intent.putExtra("isModContent", false)
        mView.activity.startActivity(intent)
    }

    /**
     * When enabled is false, lockedIcon stays null, so the subtitle set by the caller is kept and
     * any icon left by a recycled holder is cleared. When enabled and unlocked, the subtitle is
     * rewritten: MOD rows use the first content's category name, and other rows use the activity
     * description.
     */
    private fun setShowGeoLockedContent(enabled: Boolean, isLocked: Boolean, viewHolder: ActivitiesAdapter.ActivityViewHolder) {
        var lockedIcon: Drawable? = null

        if (enabled) {
            lockedIcon = ContextCompat.getDrawable(mView.activity, if (isLocked) R.drawable.group_4 else R.drawable.unlocked_sm)
            if (isLocked) {
                viewHolder.subTitleTextView.text = mView.activity.getString(R.string.activity_item_locked_content)
            } else {
                // For MOD rows, contents must be non-null and non-empty, or the !! and [0] throw.
                var s = if (viewHolder.activity?.type == ActivityType.MOD) viewHolder.activity!!.contents!![0].category?.name else viewHolder.activity?.description
                viewHolder.subTitleTextView.text = HtmlHelper.fromHtml(s)
            }
        }

        // Padding and the drawable are applied on every path, so a null icon also resets the
        // subtitle's left drawable.
        viewHolder.subTitleTextView.compoundDrawablePadding = mView.activity.resources.getDimension(R.dimen.activity_item_icon_padding).toInt()
        viewHolder.subTitleTextView.setCompoundDrawablesWithIntrinsicBounds(lockedIcon, null, null, null)

    }

    /**
     * Requires at least one content. With no widgetCover, a placeholder image is shown at the
     * no-image height; otherwise the image is loaded and the regular image height is used.
     */
    private fun loadActivityCoverImage(contentModulesBean: ContentModulesBean, holder: ActivitiesAdapter.ModActivityViewHolder) {
        val widgetCover = contentModulesBean.contents!![0].widgetCover
        val imageLayoutParams = holder.coverImageView.layoutParams


        if (widgetCover == null) {
            holder.coverImageView.setImageResource(R.drawable.discussion_image)
            imageLayoutParams.height = mView.activity.resources.getDimension(R.dimen.activity_item_no_image_height).toInt()

        } else {
            FCApp.imageHelper.loadRedirectedImage(widgetCover, holder.coverImageView)
            imageLayoutParams.height = mView.activity.resources.getDimension(R.dimen.activity_item_image_height).toInt()

        }

        // Assigning the params back is what makes the view lay out again with the changed height.
        holder.coverImageView.layoutParams = imageLayoutParams
    }

    /**
     * USER maps to the user layout, and any other type, null included, maps to the mod layout. The
     * returned layout id is the viewType that onCreateViewHolder inflates.
     */
    fun getItemViewType(position: Int): Int {
        return if (mView.content[position].type == ActivityType.USER) {
            R.layout.activity_list_user_item
        } else {
            R.layout.activity_list_mod_item
        }
    }

    /**
     * The view is inflated without attaching it to the parent. The mod holder is chosen only for
     * the mod layout, and every other viewType gets the user holder.
     */
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivitiesAdapter.ActivityViewHolder {
        val view = LayoutInflater.from(mView.activity).inflate(viewType, parent, false)

        return if (viewType == R.layout.activity_list_mod_item) {
            ActivitiesAdapter.ModActivityViewHolder(view, this, mView.activity)
        } else {
            ActivitiesAdapter.UserActivityViewHolder(view, mView.activity, this)
        }
    }

    fun onBindViewHolder(holder: ActivitiesAdapter.ActivityViewHolder, position: Int) {
        var activity = mView.content[position]
        // Stored first because setShowGeoLockedContent and the event handlers read the row's item
        // from the holder.
        holder.activity = activity
        
        // Fall back to the first content's geo map when the activity itself has none
        var geoLocationMap: GeoLocationMap? = activity.geoLocationMap ?: if (activity.contents != null && !activity.contents!!.isEmpty()) activity.contents!![0].geoLocationMap else null

        // Enabled only when a map exists and its flag is true. isLocked is null without a map and
        // becomes false in the final call. Example: the activity has no map and its first
        // content's map is enabled and locked, so the row gets the lock icon and the locked text.
        val isGeoLocationEnabled = if (geoLocationMap != null && geoLocationMap!!.geoLocationEnabled) true else false
        val isGeoLocationLocked = if (geoLocationMap != null) geoLocationMap!!.geoLocationLocked else null

        // Every mod-row value below comes from contents[0], so this branch requires a non-empty
        // contents list.
        if (getItemViewType(position) == R.layout.activity_list_mod_item) {
            val activityClickListener = View.OnClickListener {
                Logger.i(TAG, "setOnClickListener comments")
                onActivityClicked(activity.contents!![0].id.toString())
            }

            val modActivity = holder as ActivitiesAdapter.ModActivityViewHolder

            holder.titleTextView.text = activity.contents!![0].title
            holder.titleTextView.setOnClickListener(activityClickListener)

            holder.subTitleTextView.text = activity.contents!![0].category?.name

            // The count is stringified for display. Tapping it opens the detail screen in comment
            // mode.
            val contentString = activity.contents!![0].commentCount

            if (contentString.toString().length > 0) {
                holder.commentsTextView.text = HtmlHelper.fromHtml(contentString.toString())
                holder.commentsTextView.setOnClickListener({ onCommentsClicked(activity.contents!![0]) })
            }

            // Points show only when rewards are on and the first content has a points value.
            if (MyPreferences.isRewardsEnabled && activity.contents!![0].points != null) {
                val points = activity.contents!![0].points
                val pointsStr: String?
                if (points != null) {
                    // Zero is shown as "Unlimited", any other value as its number. Example: 0
                    // gives "Unlimited", and 25 gives "25".
                    if (points!!.toInt() == 0) {
                        pointsStr = "Unlimited"
                    } else {
                        pointsStr = activity.contents!![0].points.toString()
                    }
                } else {
                    pointsStr = activity.contents!![0].points.toString()
                }

                holder.pointsTextView.setTextColor(Color.parseColor(MyPreferences.getThemeColor()))
                holder.pointsSubtitleTextView.setTextColor(Color.parseColor(MyPreferences.getThemeColor()))
                holder.pointsTextView.text = pointsStr
                holder.pointsTextView.visibility = View.VISIBLE
                holder.pointsSubtitleTextView.visibility = View.VISIBLE
            } else {
                // Set to GONE explicitly so a recycled holder does not keep points from an earlier
                // item.
                holder.pointsTextView.visibility = View.GONE
                holder.pointsSubtitleTextView.visibility = View.GONE
            }

            // Tapping the like count opens the same detail screen as the rest of the row.
            holder.likesTextView.text = activity.contents!![0].likeCount.toString()
            holder.likesTextView.setOnClickListener {
                onActivityClicked(activity.contents!![0].id.toString())
            }

            loadActivityCoverImage(activity, holder)
            holder.coverImageView.setOnClickListener(activityClickListener)

            holder.view.setOnClickListener(activityClickListener)
        } else if (getItemViewType(position) == R.layout.activity_list_user_item) {
            // User-row taps open the member forum by the activity's own id, not by a content id.
            val activityClickListener = View.OnClickListener {
                Logger.i(TAG, "setOnClickListener comments")
                onMemberForumClicked(activity.id.toString())
            }

            val userActivity = holder as ActivitiesAdapter.UserActivityViewHolder

            holder.titleTextView.text = activity.title
            holder.titleTextView.setOnClickListener(activityClickListener)

            holder.subTitleTextView.text = HtmlHelper.fromHtml(activity.description)

            // With posts, the pager adapter receives the list. Without posts, tapping the empty
            // area starts a new post.
            if (activity.contents != null  && !activity.contents!!.isEmpty()) {
                holder.userContentAdapter.setData(activity.contents!!)
            } else {
                holder.userContentLayout.setOnClickListener({
                    onPostClicked(activity.id.toString())
                })
            }

            // The pager and its indicator are shown only when there is at least one post.
            val showUserContentPager = if (activity.contents == null || activity.contents!!.isEmpty()) false else true
            holder.userContentPager.setOnClickListener(activityClickListener)
            setShowUserContentPager(holder, showUserContentPager)
            holder.userContentPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                }
            })

            // The second setOnClickListener replaces the first, so a tap on this text starts
            // posting rather than opening the forum.
            holder.submitNewText.visibility = View.GONE
            holder.submitNewText.setOnClickListener(activityClickListener)
            holder.submitNewText.setTextColor(Color.parseColor(MyPreferences.getThemeColor()))
            holder.submitNewText.setOnClickListener{
                onPostClicked(activity.id.toString())
            }


            // Hidden, but still given a listener and the theme colour.
            holder.viewAllText.visibility = View.GONE
            holder.viewAllText.setOnClickListener(activityClickListener)

            holder.view.setOnClickListener(activityClickListener)

            holder.viewAllText.setTextColor(Color.parseColor(MyPreferences.getThemeColor()))
        }


        // Runs after either branch, so the locked text can override the subtitle that branch set.
        // With geo disabled, the branch's subtitle stays.
        setShowGeoLockedContent(isGeoLocationEnabled, isGeoLocationLocked ?: false, holder)
    }

    /**
     * The pager and its indicator always share one visibility.
     */
    fun setShowUserContentPager(holder: ActivitiesAdapter.UserActivityViewHolder, show: Boolean) {
        val visibility = if (show) View.VISIBLE else View.GONE
        holder.userContentPager.visibility = visibility
        holder.indicator.visibility = visibility
    }

    /**
     * Matches on the first content's id. The row shows the stored commentCount plus one, and the
     * stored count itself is left unchanged.
     */
    fun onCommentPostedEvent(event: CommentPostedEvent, holder: ActivitiesAdapter.ModActivityViewHolder) {
        if (holder.activity?.contents != null && event.id?.equals(holder.activity?.contents!![0].id.toString())!!) {
            holder.commentsTextView.text = (holder.activity?.contents!![0].commentCount + 1).toString()
        }
    }

    /**
     * MOD rows match the event by their first content's id, and USER rows by the activity id. The
     * bound row is unlocked at once, then the flags in the shared list are updated so a rebind
     * stays unlocked.
     */
    fun onGeoUnlockEvent(event: GeoUnlockEvent, viewHolder: ActivitiesAdapter.ActivityViewHolder) {
        Logger.i(TAG, String.format("onGeoUnlockEvent id: %s", viewHolder.activity?.id))

        if (viewHolder.activity?.type == ActivityType.MOD && event.id.contentEquals(viewHolder.activity!!.contents!![0].id.toString()) && viewHolder.activity != null) {

            setShowGeoLockedContent(true, false, viewHolder)

            // Unlock every listed activity that wraps the same content
            if (mView.content != null && !mView.content.isEmpty()) {
                // Both the activity's map and its first content's map are cleared, because
                // onBindViewHolder reads the activity map first and falls back to the content map.
                mView.content.filter({c ->  c.contents != null && c.contents!!.size > 0 && c.contents!![0].id.toString().contentEquals(event.id) }).forEach { item ->
                    item.geoLocationMap?.geoLocationEnabled = true
                    item.geoLocationMap?.geoLocationLocked = false
                    item.contents!![0].geoLocationMap?.geoLocationEnabled = true
                    item.contents!![0].geoLocationMap?.geoLocationLocked = false
                }
            }
        } else if (viewHolder.activity?.type == ActivityType.USER && event.id.contentEquals(viewHolder.activity!!.id.toString()) && viewHolder.activity != null) {

            setShowGeoLockedContent(true, false, viewHolder)

            if (mView.content != null && !mView.content.isEmpty()) {
                // Only the activity-level map is updated for user items.
                mView.content.filter({c ->  c.id.toString().contentEquals(event.id) }).forEach { item ->
                    item.geoLocationMap?.geoLocationEnabled = true
                    item.geoLocationMap?.geoLocationLocked = false
                }
            }
        }
    }

    /**
     * Shows the count carried by the event. The list item's likeCount is not updated here.
     */
    fun onNewLikeEvent(event: NewLikeEvent, viewHolder: ActivitiesAdapter.ModActivityViewHolder) {
        if (viewHolder.activity?.contents != null && event.activityId.contentEquals(viewHolder.activity!!.contents!![0].id.toString())) {
            viewHolder.likesTextView.text = event.count.toString()
        }
    }

    /**
     * Adds the post to the row's pager adapter, then to each list item with the same activity id.
     * A content whose id is already present is skipped. Example: contents holding id 5 ignore an
     * event with id 5 but append one with id 7. notifyDataSetChanged then rebinds the rows.
     */
    fun onNewUserPostEvent(event: NewUserPostEvent, viewHolder: ActivitiesAdapter.UserActivityViewHolder) {
        if (event.activityId.contentEquals(viewHolder?.activity?.id.toString())) {
            viewHolder.userContentAdapter.addData(event.content)
            val containers = mView.content.filter {c ->  c.id.toString().contentEquals(viewHolder?.activity?.id.toString()) }
            containers.forEach { item ->
                if (item.contents == null) {
                    // Creates the list so the !! calls below cannot hit null.
                    item.contents = ArrayList<Content>()
                }

                var isAdded = item.contents!!.firstOrNull { content -> content.id == event.content.id }
                if (isAdded == null) {
                    item.contents!!.add(event.content)
                    setShowUserContentPager(viewHolder, true)
                }
                mView.adapter.notifyDataSetChanged()
            }
            // The pager is shown even when no list item matched.
            setShowUserContentPager(viewHolder, true)
        }
    }
}
