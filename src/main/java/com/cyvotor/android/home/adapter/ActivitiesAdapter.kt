/*
 * A RecyclerView adapter for a feed of content modules that hands view creation, binding and
 * view-type choice to a presenter, which is built with the adapter itself as its view. Data comes
 * in only through setData, which appends entries not already present and may notify. The presenter
 * reads the live list and the Activity back through getContent and getActivity. Mod and user row
 * holders register with BusProvider only while attached to the window, and their Otto @Subscribe
 * handlers pass each event and the holder itself to the presenter.
 */
package com.cyvotor.android.home.adapter

import android.app.Activity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.ButterKnife

import com.cyvotor.android.api.model.ActivityType
import com.cyvotor.android.api.model.ContentModulesBean
import com.cyvotor.android.events.CommentPostedEvent
import com.cyvotor.android.events.GeoUnlockEvent
import com.cyvotor.android.events.NewLikeEvent
import com.cyvotor.android.events.NewUserPostEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.CustomLinkMovementMethod
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.home.presenter.ActivitiesAdapterPresenter
import com.cyvotor.android.home.view.ActivitiesAdapterView
import com.cyvotor.android.library.R
import com.squareup.otto.Subscribe

import me.relex.circleindicator.CircleIndicator

class ActivitiesAdapter : RecyclerView.Adapter<ActivitiesAdapter.ActivityViewHolder>, ActivitiesAdapterView {

    var TAG = "ContentAdapter"

    /**
     * This initializer runs before the constructor body and before mContent's initializer, so the
     * presenter's constructor must not call getActivity or getContent.
     */
    private var mPresenter = ActivitiesAdapterPresenter(this)

    constructor(activity: Activity) : super() {
        this.mActivity = activity
    }

    override fun getItemCount(): Int {
        // The list only ever grows through setData, so the count never drops during the adapter's
        // life.
        return mContent.size
    }

    override fun onBindViewHolder(holder: ActivityViewHolder, position: Int) {
        mPresenter.onBindViewHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityViewHolder {
        return mPresenter.onCreateViewHolder(parent, viewType)
    }

    override fun getActivity(): Activity {
        return mActivity
    }

    private val mActivity: Activity

    override fun getItemViewType(position: Int): Int {
        return mPresenter.getItemViewType(position)
    }

    /**
     * Subscribing only while attached keeps recycled, off-screen holders from getting bus events.
     * The two holder types are siblings under ActivityViewHolder, so a plain ActivityViewHolder
     * does nothing here.
     */
    override fun onViewAttachedToWindow(holder: ActivityViewHolder?) {
        super.onViewAttachedToWindow(holder)
        if (holder is ModActivityViewHolder)
            holder.onAttached()
        else
            if (holder is UserActivityViewHolder)
                holder.onAttached()
    }

    /**
     * Mirrors onViewAttachedToWindow so that every register is paired with an unregister.
     */
    override fun onViewDetachedFromWindow(holder: ActivityViewHolder?) {
        super.onViewDetachedFromWindow(holder)
        if (holder is ModActivityViewHolder)
            holder.onDetached()
        else
            if (holder is UserActivityViewHolder)
                holder.onDetached()
    }

    /**
     * Returns the backing list itself, so any change the presenter makes is reflected in
     * getItemCount.
     */
    override fun getContent(): ArrayList<ContentModulesBean> {
        return mContent
    }

    override fun getAdapter(): RecyclerView.Adapter<ActivityViewHolder> {
        return this
    }

    private var mContent: ArrayList<ContentModulesBean> = arrayListOf()

    // Mod entries match by id, user entries by the id of their first content item
    fun doesContentAlreadyExist(content: ContentModulesBean): Boolean {
        // && binds tighter than ||, so there are two separate tests. For example, an incoming USER
        // entry whose first content has id 7 matches an existing USER entry whose first content
        // also has id 7, even if the module ids differ. Entries of other types never count as
        // duplicates, and user entries with null or empty contents never match.
        val destination: List<ContentModulesBean> = mContent.filter {
            content.type == ActivityType.MOD && it.type == ActivityType.MOD &&
                    it.id == content.id || content.type == ActivityType.USER && it.type == ActivityType.USER &&
                    !it.contents.isNullOrEmpty() && !content.contents.isNullOrEmpty() &&
                    it.contents!![0].id == content.contents!![0].id
        }
        return destination.isNotEmpty()
    }

    fun setData(contents: ArrayList<ContentModulesBean>, notifyDataSetChanged: Boolean) {
        // The filter runs over the whole batch before anything is added, so two equal entries
        // within one incoming batch are both kept. Each entry is checked only against mContent as
        // it stood before the call.
        val destination: List<ContentModulesBean> = contents.filter { !doesContentAlreadyExist(it) }
        destination.forEach {
            Logger.i(TAG, "Loading content: " + it.id.toString())
            mContent.add(it)
        }

        // When false, the entries are appended silently and the caller is left to notify the
        // adapter itself.
        if (notifyDataSetChanged) {
            notifyDataSetChanged()
        }

    }


    /**
     * Base holder for every row type. The title and subtitle views are looked up by id, so the row
     * layout must contain both. activity stays null until it is set, which is why the log lines
     * read it through ?.
     */
    open class ActivityViewHolder : RecyclerView.ViewHolder {

        var titleTextView: TextView
        var subTitleTextView: TextView
        var activity: ContentModulesBean? = null

        var view: View

        var mPresenter: ActivitiesAdapterPresenter

        constructor(itemView: View, presenter: ActivitiesAdapterPresenter) : super(itemView) {
            this.mPresenter = presenter
            this.view = itemView
            titleTextView = view.findViewById<TextView>(R.id.titleTextView)
            subTitleTextView = view.findViewById<TextView>(R.id.subTitleTextView)
        }

    }

    open class ModActivityViewHolder : ActivityViewHolder {

        var mActivity: Activity
        val TAG = "UserActivityViewHolder"
        var coverImageView: ImageView
        var commentsTextView: TextView
        var pointsTextView: TextView
        var pointsSubtitleTextView: TextView
        var likesTextView: TextView

        /**
         * Called from the adapter's onViewAttachedToWindow; it must be balanced by onDetached.
         */
        fun onAttached() {
            BusProvider.register(this)
            Logger.i(TAG, String.format("Registered, id:%s", activity?.id))
        }

        fun onDetached() {
            Logger.i(TAG, String.format("onDetached, id:%s", activity?.id))
            BusProvider.unregister(this)
        }


        constructor(itemView: View, presenter: ActivitiesAdapterPresenter, activity: Activity) : super(itemView, presenter) {
            this.mActivity = activity
            coverImageView = itemView.findViewById<ImageView>(R.id.coverImageView)
            commentsTextView = itemView.findViewById<TextView>(R.id.commentsTextView)
            pointsTextView = itemView.findViewById<TextView>(R.id.pointsTextView)
            likesTextView = itemView.findViewById<TextView>(R.id.likesTextView)
            pointsSubtitleTextView = itemView.findViewById<TextView>(R.id.pointsSubtitleTextView)
            // Lets links inside the comments text respond to touches.
            commentsTextView.movementMethod = CustomLinkMovementMethod.getInstance(mActivity)
        }

        /**
         * Every attached holder receives every event, and the holder passes itself so the
         * presenter can update this row.
         */
        @Subscribe
        fun onGeoUnlockEvent(event: GeoUnlockEvent) {
            mPresenter.onGeoUnlockEvent(event, this)
        }

        @Subscribe
        fun onCommentPostedEvent(event: CommentPostedEvent) {
            Logger.i(TAG, String.format("onCommentPostedEvent: %s, id: %s", event.comments.toString(), event.id))
            mPresenter.onCommentPostedEvent(event, this)
        }

        @Subscribe
        fun onNewLikeEvent(event: NewLikeEvent) {
            Logger.i(TAG, String.format("onNewLikeEvent: %s, id: %s", event.activityId, event.count))
            mPresenter.onNewLikeEvent(event, this)
        }

    }

    /**
     * Shows a pager of user content with a dot indicator and two text actions.
     */
    class UserActivityViewHolder : ActivityViewHolder {

        val TAG = "UserActivityViewHolder"
        var userContentAdapter: SimpleUserActivitiesAdapter
        var userContentPager: ViewPager
        var indicator: CircleIndicator
        var viewAllText: TextView
        var submitNewText: TextView
        var userContentLayout: RelativeLayout

        fun onAttached() {
            BusProvider.register(this)
            Logger.i(TAG, String.format("Registered, id:%s", activity?.id))
        }

        fun onDetached() {
            Logger.i(TAG, String.format("onDetached, id:%s", activity?.id))
            BusProvider.unregister(this)
        }


        /**
         * The Activity and presenter come in the reverse order from ModActivityViewHolder's
         * constructor.
         */
        constructor(itemView: View, activity: Activity, presenter: ActivitiesAdapterPresenter) : super(itemView, presenter) {

            userContentAdapter = SimpleUserActivitiesAdapter(activity)

            userContentPager = itemView.findViewById<ViewPager>(R.id.viewPager)
            // Order matters here: the pager gets its adapter first, then the indicator is tied to
            // the pager, then the indicator's observer is registered on the adapter so the dots
            // follow data changes.
            userContentPager.setAdapter(userContentAdapter)

            indicator = itemView.findViewById<CircleIndicator>(R.id.indicator)
            indicator.setViewPager(userContentPager)

            viewAllText = itemView.findViewById<TextView>(R.id.viewAllText)
            submitNewText = itemView.findViewById<TextView>(R.id.submitNewText)
            userContentLayout = itemView.findViewById<RelativeLayout>(R.id.userContentLayout)

            userContentAdapter.registerDataSetObserver(indicator.getDataSetObserver())
            ButterKnife.bind(this, itemView)

        }

        @Subscribe
        fun onGeoUnlockEvent(event: GeoUnlockEvent) {
            mPresenter.onGeoUnlockEvent(event, this)
        }

        /**
         * Like the other handlers, this is delivered only while the holder is registered between
         * attach and detach.
         */
        @Subscribe
        fun onNewUserPostEvent(event: NewUserPostEvent) {
            Logger.i(TAG, String.format("NewUserPostEvent: %s", event.activityId))
            mPresenter.onNewUserPostEvent(event, this)
        }

    }
}
