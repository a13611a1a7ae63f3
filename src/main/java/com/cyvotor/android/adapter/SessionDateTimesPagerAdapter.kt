/*
 * Builds a two-page pager for choosing a session: page 0 lists dates, and page 1 lists times under
 * a back button and a selected-date title. Both pages inflate the same layout and show or hide its
 * parts by position. Dates and the chosen date go in through the two public setters, which pass
 * them to the presenter. The presenter works through the view-interface methods, which fill the
 * date adapter, the time adapter or the title. Those methods reach only adapters kept once their
 * page has been instantiated.
 */
package com.cyvotor.android.adapter

import android.app.Activity
import android.graphics.Color
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import com.cyvotor.android.activity.adapter.DescriptionBlocksAdapter
import com.cyvotor.android.api.model.AvailableDateTime
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.library.R
import com.cyvotor.android.presneter.SessionDateTimePagerAdapterPresenter
import com.cyvotor.android.view.SessionDateTimesPagerAdapterView

import java.util.ArrayList

class SessionDateTimesPagerAdapter(
    activity: Activity,
    view: DescriptionBlocksAdapter.VideoInterviewHolder?
) :
    PagerAdapter(), SessionDateTimesPagerAdapterView {

    private var mActivity: Activity = activity

    private var mView: DescriptionBlocksAdapter.VideoInterviewHolder? = view

    /**
     * Assigned only when page 0 is instantiated; null before that, so date updates do nothing
     * until then.
     */
    var dateAdapter: SessionDateTimesAdapter? = null

    /**
     * Assigned only when page 1 is instantiated; null until that page exists.
     */
    var timeAdapter: SessionDateTimesAdapter? = null

    /**
     * Overwritten by every instantiateItem call, so it points at the title of the page built most
     * recently, whichever position that was.
     */
    var selectedSessionTitle: TextView? = null

    private var mPresenter: SessionDateTimePagerAdapterPresenter =
        SessionDateTimePagerAdapterPresenter(this)

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(mActivity)
        val layout = inflater.inflate(
            R.layout.session_date_times_list,
            collection,
            false
        ) as ViewGroup

        val dateList = layout.findViewById<RecyclerView>(R.id.dateList)
        val pageDateAdapter = SessionDateTimesAdapter(mActivity, true, mView)
        // Each page builds both a date adapter and a time adapter, but only page 0's date adapter
        // and page 1's time adapter are kept; the others stay empty and hidden.
        if (position == 0) dateAdapter = pageDateAdapter
        dateList.adapter = pageDateAdapter

        val timeRecyclerView = layout.findViewById<RecyclerView>(R.id.timeList)
        val pageTimeAdapter = SessionDateTimesAdapter(mActivity, false, mView)
        if (position == 1) timeAdapter = pageTimeAdapter
        timeRecyclerView.adapter = pageTimeAdapter

        val selectedDateLayout = layout.findViewById<RelativeLayout>(R.id.selectedDateLayout)
        val backButton = layout.findViewById<Button>(R.id.sessionBackButton)
        backButton.setBackgroundColor(Color.parseColor(MyPreferences.getThemeColor()))
        selectedSessionTitle = layout.findViewById(R.id.selectedSessionDateText)

        if (backButton != null) {
            backButton.setOnClickListener(View.OnClickListener {
                // Acts only while the time page is showing, sliding back to the date page with
                // animation.
                if (mView?.sessionsViewPager?.currentItem == 1) {
                    mView?.sessionsViewPager?.setCurrentItem(0, true)
                }
            })
        }

        // Position 0 shows only the date list; position 1 shows the time list, back button and
        // selected-date layout.
        backButton.visibility = if (position == 0) View.GONE else View.VISIBLE
        timeRecyclerView.visibility = if (position == 0) View.GONE else View.VISIBLE
        dateList.visibility = if (position == 0) View.VISIBLE else View.GONE
        selectedDateLayout.visibility = if (position == 0) View.GONE else View.VISIBLE

        collection.addView(layout)
        // Runs after the page is attached, once per instantiated page.
        mPresenter.onInstantiatedItem()
        return layout
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // The page object returned by instantiateItem is the inflated layout itself, so identity
        // comparison is enough.
        return view === obj
    }

    override fun getCount(): Int {
        return 2
    }

    override fun showAvailableSessionDates(availableSessionDateTimes: ArrayList<AvailableDateTime>) {
        // Copies into a new list, so later changes to the caller's list do not reach the adapter.
        dateAdapter?.mContent = java.util.ArrayList(availableSessionDateTimes)
        dateAdapter?.notifyDataSetChanged()
    }

    override fun showAvailableSessionTimes(availableSessionDateTimes: ArrayList<AvailableDateTime>) {
        timeAdapter?.mContent = java.util.ArrayList(availableSessionDateTimes)
        timeAdapter?.notifyDataSetChanged()
    }

    override fun setAvailableSessionTitle(title: String) {
        selectedSessionTitle?.text = title
    }

    override fun notifyMyDataSetChanged() {
        dateAdapter?.notifyDataSetChanged()
        timeAdapter?.notifyDataSetChanged()
        if (mView?.sessionsViewPager != null) {
            mView!!.sessionsViewPager!!.reMeasureCurrentPage()
        }
        // Also tells the pager itself that its pages changed, after both lists are refreshed.
        notifyDataSetChanged()
    }

    override fun getAvailableDates(): ArrayList<AvailableDateTime> {
        // Throws if page 0 has not yet been instantiated, because the date adapter is still null.
        return dateAdapter?.content ?: throw NullPointerException()
    }

    override fun getAvailableTimes(): ArrayList<AvailableDateTime> {
        // Throws if page 1 has not yet been instantiated.
        return timeAdapter?.content ?: throw NullPointerException()
    }

    fun setAvailableSessionDates(dates: ArrayList<AvailableDateTime>) {
        mPresenter.onSetAvailableSessionDates(dates)
    }

    fun setSelectedDate(date: AvailableDateTime) {
        mPresenter.onSelectedDate(date)
    }
}
