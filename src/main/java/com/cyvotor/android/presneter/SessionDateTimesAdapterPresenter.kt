/*
 * Inflates and binds list rows for the session start times held in the view's content, showing
 * each as a date or as a time depending on the constructor flag. In date mode the action text
 * reads "VIEW TIMES", otherwise "SELECT". Tapping the text or its surrounding layout hands the
 * row's item to the video holder, but only in date mode and only when a holder was given.
 */
package com.cyvotor.android.presneter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.cyvotor.android.activity.adapter.DescriptionBlocksAdapter
import com.cyvotor.android.adapter.SessionDateTimesAdapter
import com.cyvotor.android.helper.DateHelper
import com.cyvotor.android.library.R
import com.cyvotor.android.view.SessionDateTimesAdapterView

/**
 * @suppress
 */
class SessionDateTimesAdapterPresenter(view : SessionDateTimesAdapterView, private val isShowingDates : Boolean
                        , videoHolder : DescriptionBlocksAdapter.VideoInterviewHolder?){

    val mView = view

    val mViewHolder = videoHolder

    fun onCreateViewHolder(parent: ViewGroup): SessionDateTimesAdapter.ViewHolder {

        // Passing the parent with attachToRoot false takes layout parameters from it but leaves
        // attaching the row to the caller.
        val view: View = LayoutInflater.from(mView.activity)
                .inflate(
                        R.layout.session_dates_item,
                        parent, false
                )

        return SessionDateTimesAdapter.ViewHolder(view)
    }

    fun onBindViewHolder(holder: SessionDateTimesAdapter.ViewHolder, position: Int) {
        // position must index into mView.content, and getStartTime() is force-unwrapped below, so
        // a null start time throws.
        val availableTime = mView.content[position]
        val dateTextView: TextView? = holder.dateText
        if (dateTextView != null) {

            val date = if (isShowingDates) {
                DateHelper.getFormattedBirthDate(availableTime.getStartTime()!!)
            }else{
                DateHelper.getFormattedTime(availableTime.getStartTime()!!)
            }
            dateTextView.text = date
        }

        val actionTextView: TextView? = holder.actionText
        if (actionTextView != null) {
            val actionText = if (isShowingDates){
                "VIEW TIMES"
            }else{
                "SELECT"
            }
            actionTextView.text = actionText
        }


        // One listener serves both the text and the layout, and in time mode a tap does nothing.
        val onClickListener = View.OnClickListener {
            if (isShowingDates() && mViewHolder != null) {
                mViewHolder.setSelectedSessionDate(availableTime)
            }
        }

        val button: TextView? = holder.actionText
        if (button != null) {
            button.setOnClickListener(onClickListener)
        }

        val actionLayout: RelativeLayout? = holder.actionLayout
        if (actionLayout != null) {
            actionLayout.setOnClickListener(onClickListener)
        }
    }

    fun isShowingDates() = isShowingDates
}
