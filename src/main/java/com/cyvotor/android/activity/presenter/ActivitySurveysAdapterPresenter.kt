/*
 * Holds the row logic for ActivitySurveysAdapter. It inflates survey rows and binds each one to
 * the survey at its position in the view's list. For each row it decides whether to show the
 * completed layout or make the action tappable so it opens the survey. A finished-survey event
 * updates a row only when the event URL matches the row's survey link made absolute. The matching
 * survey is then marked as taken and the same display rule runs again.
 */
package com.cyvotor.android.activity.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.cyvotor.android.activity.adapter.ActivitySurveysAdapter
import com.cyvotor.android.activity.view.ActivitySurveysAdapterView
import com.cyvotor.android.events.FinishedSurveyEvent
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.URLHelper
import com.cyvotor.android.helper.WebViewHelper
import com.cyvotor.android.library.R

/**
 * Fills the survey rows of an activity and opens a survey when its row is tapped.
 */
class ActivitySurveysAdapterPresenter(view: ActivitySurveysAdapterView) {

    val TAG = "ActivitySurveysAdapterPresenter"
    var mView: ActivitySurveysAdapterView = view

    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivitySurveysAdapter.ViewHolder {
        val layoutView = LayoutInflater.from(mView.activity).inflate(R.layout.survey_list_item, parent, false)
        return ActivitySurveysAdapter.ViewHolder(this, layoutView)
    }

    fun onBindViewHolder(holder: ActivitySurveysAdapter.ViewHolder, position: Int) {
        // The position indexes straight into the view's surveys list, so the adapter's item count
        // must match that list's size.
        val survey = mView.surveys[position]
        holder.survey = survey
        holder.titleTextView.text = survey.title
        holder.actionTextView.text = mView.activity.getString(R.string.take_this_survey)
        handleSurveyDisplay(holder)
    }

    // Marks the row's survey as taken when the finished URL matches its link
    fun onSurveyFinishedEvent(holder: ActivitySurveysAdapter.ViewHolder, event: FinishedSurveyEvent) {
        // Rows with no survey or a survey with no link ignore the event.
        val surveyLink = holder.survey?.link ?: return
        // The stored link is made absolute and compared as exact text. A null event URL, or a null
        // result from constructUrlFromBaseUrl, counts as no match.
        if (event.url != null && URLHelper.constructUrlFromBaseUrl(surveyLink)?.contentEquals(event.url) == true) {
            Logger.i(TAG, String.format("onSurveyFinishedEvent: %s", event.url))
            holder.survey?.takenByUser = true
            handleSurveyDisplay(holder)
        }
    }

    private fun handleSurveyDisplay(holder: ActivitySurveysAdapter.ViewHolder) {
        val survey = holder.survey
        // Example: a survey taken with retake not allowed gives false, so the completed layout
        // shows and the row cannot be tapped. A survey taken with retake allowed stays tappable.
        val displaySurveyInfo = survey != null && (!survey.takenByUser || survey.allowRetake)
        holder.completedSurveyLayout.visibility = if (displaySurveyInfo) View.GONE else View.VISIBLE
        if (displaySurveyInfo) {
            holder.actionLayout.setOnClickListener { WebViewHelper.showSurvey(mView.activity, survey?.link) }
        } else {
            // Holders are reused, so the listener is cleared to stop a completed row from keeping
            // an earlier survey's click.
            holder.actionLayout.setOnClickListener(null)
        }
    }
}
