/*
 * Shows a list of description blocks in a RecyclerView and hands view-holder creation, binding and
 * view-type choice to DescriptionBlocksAdapterPresenter. The presenter reads back the block list,
 * the activity and the shared timers through the DescriptionBlocksAdapterView methods, and calls
 * notifyMyDataSetChanged or refreshActivity when it needs a redraw. setData replaces the list and
 * redraws, and onStop cancels and clears every timer in the shared list. Web and video-interview
 * holders register on BusProvider only while their view is attached, so only rows on screen
 * receive events. A web holder marks its survey as taken when a FinishedSurveyEvent URL matches
 * the survey link.
 */
package com.cyvotor.android.activity.adapter

import android.content.Intent

import com.cyvotor.android.activity.presenter.DescriptionBlocksAdapterPresenter
import com.cyvotor.android.activity.view.DescriptionBlocksAdapterView
import com.cyvotor.android.api.model.DescriptionBlock
import com.cyvotor.android.events.FinishedSurveyEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.URLHelper
import com.cyvotor.android.library.R
import com.squareup.otto.Subscribe

import java.util.ArrayList

/**
 * activityId goes only to the presenter, and the refreshActivity lambda is what the
 * refreshActivity() override runs.
 */
class DescriptionBlocksAdapter(activity: android.app.Activity, val activityId: String?, val refreshActivity: () -> Unit) :
        android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder>(),
        DescriptionBlocksAdapterView {

    /**
     * Inside this override, refreshActivity without parentheses resolves to the constructor's
     * function-typed property, so invoke() calls the lambda rather than recursing.
     */
    override fun refreshActivity() {
        refreshActivity.invoke()
    }

    val TAG: String = "DescriptionBlocksAdapter"
    val mActivity: android.app.Activity = activity
    var mContent = ArrayList<DescriptionBlock>()
    /**
     * Properties initialize in declaration order, so timers on the next line is still unassigned
     * while this presenter constructor runs with this.
     */
    var mPresenter = DescriptionBlocksAdapterPresenter(this, activityId)
    /**
     * The same list instance is handed to every VideoInterviewHolder and returned by
     * getVideoSessionTimers, so onStop can cancel timers that were started from any row.
     */
    var timers = ArrayList<java.util.Timer>()

    override fun getVideoSessionTimers(): ArrayList<java.util.Timer> {
        return timers
    }

    override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): android.support.v7.widget.RecyclerView.ViewHolder {
        return mPresenter.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: android.support.v7.widget.RecyclerView.ViewHolder, position: Int) {
        mPresenter.onBindViewHolder(holder, position)
    }

    override fun getItemViewType(position: Int): Int {
        return mPresenter.getItemViewType(position)
    }

    override fun getItemCount(): Int {
        // The presenter binds by position against the list from getDescriptionBlocks, so the count
        // must come from that same mContent.
        return mContent.size
    }

    /**
     * Returns the live list, not a copy, and after setData a caller still holding the old
     * reference sees stale data.
     */
    override fun getDescriptionBlocks(): ArrayList<DescriptionBlock> {
        return mContent
    }

    override fun onViewAttachedToWindow(holder: android.support.v7.widget.RecyclerView.ViewHolder?) {
        super.onViewAttachedToWindow(holder)
        // Only these two holder types subscribe to the bus, so HTML and image rows never receive
        // events.
        if (holder is DescriptionBlocksAdapter.WebViewHolder) {
            holder.onAttached()
        } else if (holder is DescriptionBlocksAdapter.VideoInterviewHolder) {
            holder.onAttached()
        }
    }

    /**
     * The hosting activity must forward its result here so the presenter can act on the request
     * code.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mPresenter.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Gives the presenter, which only knows the view interface, a way to trigger the adapter's own
     * notifyDataSetChanged.
     */
    override fun notifyMyDataSetChanged() {
        notifyDataSetChanged()
    }

    override fun onViewDetachedFromWindow(holder: android.support.v7.widget.RecyclerView.ViewHolder?) {
        super.onViewDetachedFromWindow(holder)
        // Mirrors onViewAttachedToWindow, so every register on attach is matched by an unregister
        // on detach.
        if (holder is DescriptionBlocksAdapter.WebViewHolder) {
            holder.onDetached()
        } else if (holder is DescriptionBlocksAdapter.VideoInterviewHolder) {
            holder.onDetached()
        }
    }

    override fun getActivity(): android.app.Activity {
        return mActivity
    }

    fun onStop() {
        Logger.i(TAG, "onStop")
        // Each timer is cancelled before the list is emptied, so no scheduled task keeps running
        // after the activity stops and later holders start with an empty list.
        timers.forEach { timer ->
            Logger.i(TAG, "onStop stopping: $timer")
            timer?.cancel()
        }
        timers.clear()
    }

    class HtmlViewHolder(itemView: android.view.View, activity: android.app.Activity) : android.support.v7.widget.RecyclerView.ViewHolder(itemView) {

        val TAG: String = "HtmlViewHolder"
        var mACtivity: android.app.Activity = activity
        var contentTextView: android.widget.TextView = itemView.findViewById(R.id.contentTextView) as android.widget.TextView

        init {
            Logger.i(TAG, "init HtmlViewHolder")
            // Link taps inside the HTML text are handled by CustomLinkMovementMethod, which is
            // built with the hosting activity.
            contentTextView.movementMethod = com.cyvotor.android.helper.CustomLinkMovementMethod.getInstance(mACtivity)
        }
    }

    class ImageViewHolder(itemView: android.view.View, activity: android.app.Activity) : android.support.v7.widget.RecyclerView.ViewHolder(itemView) {

        val TAG: String = "ImageViewHolder"
        var mActivity: android.app.Activity = activity

        /**
         * Init blocks and property initializers run top to bottom, so this log runs before the
         * views below are looked up.
         */
        init {
            Logger.i(TAG, "init ImageViewHolder")
        }

        var videoIcon: android.widget.ImageView = itemView.findViewById(R.id.videoIcon) as android.widget.ImageView
        var imageView: android.widget.ImageView = itemView.findViewById(R.id.imageView) as android.widget.ImageView
        var captionTextView: android.widget.TextView = itemView.findViewById(R.id.captionTextView) as android.widget.TextView

        /**
         * This second init block has to come after captionTextView is assigned, or it would read a
         * property that is not yet initialized.
         */
        init {
            captionTextView.movementMethod = com.cyvotor.android.helper.CustomLinkMovementMethod.getInstance(mActivity)
        }
    }

    fun clearData() {
        // Empties the list in place without notifying, so the RecyclerView keeps showing the old
        // rows until the next notify.
        mContent.clear()
    }

    fun setData(content: ArrayList<DescriptionBlock>) {
        // The caller's list becomes the adapter's own, so later changes the caller makes to it
        // appear on the next bind.
        mContent = content
        notifyDataSetChanged()
    }

    class WebViewHolder(itemView: android.view.View, presenter: DescriptionBlocksAdapterPresenter) : android.support.v7.widget.RecyclerView.ViewHolder(itemView) {

        val TAG: String = "SurveyViewHolder"
        var mPresenter = presenter
        var titleTextView: android.widget.TextView = itemView.findViewById(R.id.titleTextView) as android.widget.TextView
        var actionTextView: android.widget.TextView = itemView.findViewById(R.id.actionTextView) as android.widget.TextView
        var actionLayout: android.widget.LinearLayout = itemView.findViewById(R.id.actionLayout) as android.widget.LinearLayout
        var completedSurveyLayout: android.widget.LinearLayout = itemView.findViewById(R.id.completedSurveyLayout) as android.widget.LinearLayout
        var fileImage: android.widget.ImageView = itemView.findViewById(R.id.fileImage) as android.widget.ImageView
        /**
         * Both stay null until they are assigned from outside, and the event handler skips its
         * work when the survey or its link is null.
         */
        var survey: com.cyvotor.android.api.model.Survey? = null
        var block: DescriptionBlock? = null

        init {
            Logger.i(TAG, "init SurveyViewHolder")
        }

        fun onAttached() {
            // Registering on attach and unregistering on detach keeps off-screen holders out of
            // the bus, and a holder is never registered twice in a row.
            BusProvider.register(this)
            Logger.i(TAG, String.format("Registered, id:%s", survey?.title))
        }

        fun onDetached() {
            Logger.i(TAG, String.format("onDetached, id:%s", survey?.title))
            BusProvider.unregister(this)
        }

        // Marks this holder's survey as taken when the finished URL matches its link
        @Subscribe
        fun onSurveyFinishedEvent(finishedSurveyEvent: FinishedSurveyEvent) {
            Logger.i(TAG, String.format("WebViewHolder onSurveyFinishedEvent: %s", finishedSurveyEvent.url))
            if (finishedSurveyEvent.url != null) {
                val surveyLink = survey?.link
                if (surveyLink != null) {
                    // The survey link is expanded with constructUrlFromBaseUrl and compared
                    // character by character with the event URL, so even a trailing slash present
                    // on one side only gives false. If constructUrlFromBaseUrl returns null,
                    // result is null and the else branch throws.
                    val result = URLHelper.constructUrlFromBaseUrl(surveyLink)?.contentEquals(finishedSurveyEvent.url)
                    if (result != null) {
                        if (result) {
                            survey?.takenByUser = true
                            // After takenByUser is set, the presenter redraws this holder, passing
                            // the block it holds.
                            mPresenter.handleSurveyDisplay(this, block)
                        }
                    } else throw KotlinNullPointerException()
                }
            }
        }
    }

    /**
     * The views are looked up with nullable casts, so a layout missing one of these ids leaves
     * that field null instead of failing.
     */
    class VideoInterviewHolder(itemView: android.view.View, timers: ArrayList<java.util.Timer>) : android.support.v7.widget.RecyclerView.ViewHolder(itemView) {

        val timers: ArrayList<java.util.Timer>
        var actionTextView: android.widget.TextView? = itemView.findViewById(R.id.actionTextView) as android.widget.TextView?
        var arrowImageView: android.widget.ImageView? = itemView.findViewById(R.id.arrowImageView) as android.widget.ImageView?
        var availableSessionLayout: android.widget.LinearLayout? = itemView.findViewById(R.id.availableSessionLayout) as android.widget.LinearLayout?
        var scheduledSessionLayout: android.widget.LinearLayout? = itemView.findViewById(R.id.scheduledSessionLayout) as android.widget.LinearLayout?
        var scheduledTitleTextView: android.widget.TextView? = itemView.findViewById(R.id.scheduledTitleTextView) as android.widget.TextView?
        var scheduledSubTitleTextView: android.widget.TextView? = itemView.findViewById(R.id.scheduledSubTitleTextView) as android.widget.TextView?
        var addToCalendarText: android.widget.TextView? = itemView.findViewById(R.id.addToCalendarText) as android.widget.TextView?
        var modifyText: android.widget.TextView? = itemView.findViewById(R.id.modifyText) as android.widget.TextView?
        var confirmedSessionTextLayout: android.widget.LinearLayout? = itemView.findViewById(R.id.confirmedSessionTextLayout) as android.widget.LinearLayout?
        var timerSessionTextLayout: android.widget.LinearLayout? = itemView.findViewById(R.id.timerSessionTextLayout) as android.widget.LinearLayout?
        var timerSubTitleTextView: android.widget.TextView? = itemView.findViewById(R.id.timerSubTitleTextView) as android.widget.TextView?
        var timerBodyTextView: android.widget.TextView? = itemView.findViewById(R.id.timerBodyTextView) as android.widget.TextView?
        var standbySessionTitle: android.widget.TextView? = itemView.findViewById(R.id.standbySessionTitle) as android.widget.TextView?
        var  standBySessionTextLayout: android.widget.LinearLayout? = itemView.findViewById(R.id.standBySessionTextLayout) as android.widget.LinearLayout?
        var  standbySessionBody: android.widget.TextView? = itemView.findViewById(R.id.standbySessionBody) as android.widget.TextView?
        var addToCalendarLayout: android.widget.LinearLayout? = itemView.findViewById(R.id.addToCalendarLayout) as android.widget.LinearLayout?
        var readyTextLayout: android.widget.LinearLayout? = itemView.findViewById(R.id.readyTextLayout) as android.widget.LinearLayout?
        var readyBodyTextView: android.widget.TextView? = itemView.findViewById(R.id.readyBodyTextView) as android.widget.TextView?
        var actionTitleTextView: android.widget.TextView? = itemView.findViewById(R.id.actionTitleTextView) as android.widget.TextView?
        var completedTextLayout: android.widget.LinearLayout? = itemView.findViewById(R.id.completedTextLayout) as android.widget.LinearLayout?
        var sessionPassedTextLayout: android.widget.LinearLayout? = itemView.findViewById(R.id.sessionPassedTextLayout) as android.widget.LinearLayout?
        var block: DescriptionBlock? = null
        /**
         * The pager, its adapter and both timers start out null, and every method below uses safe
         * calls, so each one does nothing until they are assigned.
         */
        var sessionsViewPager: com.cyvotor.android.view.CustomViewPager? = null
        var sessionViewPagerAdapter: com.cyvotor.android.adapter.SessionDateTimesPagerAdapter? = null
        var checkStatusTimer: java.util.Timer? = null
        var timer: java.util.Timer? = null

        init {
            this.timers = timers
        }

        fun onAttached() {
            BusProvider.register(this)
        }

        fun onDetached() {
            BusProvider.unregister(this)
            // Only timer is cancelled here, and checkStatusTimer is left as it is.
            timer?.cancel()
        }

        fun notifyDataSetChanged() {
            // Forwards to the pager so it can re-measure the page it is showing now.
            sessionsViewPager?.reMeasureCurrentPage()
        }

        fun setAvailableDates(availableDateTime: java.util.ArrayList<com.cyvotor.android.api.model.AvailableDateTime>) {
            sessionViewPagerAdapter?.setAvailableSessionDates(availableDateTime)
        }

        fun goBackSessionDate() {
            // Moves the pager to page 0 with animation, which reverses the move to page 1 made by
            // setSelectedSessionDate.
            sessionsViewPager?.setCurrentItem(0, true)
        }

        fun setLayoutHeight(height: Int) {
            sessionsViewPager?.setHeight(height)
        }

        fun setSelectedSessionDate(dateTime: com.cyvotor.android.api.model.AvailableDateTime) {
            // The selected date is stored in the pager adapter first, so page 1 has it when the
            // pager moves there.
            sessionViewPagerAdapter?.setSelectedDate(dateTime)
            sessionsViewPager?.setCurrentItem(1, true)
        }
    }
}
