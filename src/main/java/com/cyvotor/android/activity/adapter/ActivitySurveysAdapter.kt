/*
 * Shows a list of surveys in a RecyclerView, handing holder creation and binding to
 * ActivitySurveysAdapterPresenter, which reads the list and the Activity back through the
 * ActivitySurveysAdapterView methods. Each ViewHolder joins the event bus while attached to the
 * window and leaves it when detached, so only on-screen rows receive FinishedSurveyEvent, which
 * they pass on, along with themselves, to the same presenter. Data is replaced by calling
 * clearData and then setData.
 */
package com.cyvotor.android.activity.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.cyvotor.android.activity.presenter.ActivitySurveysAdapterPresenter
import com.cyvotor.android.activity.view.ActivitySurveysAdapterView
import com.cyvotor.android.api.model.Survey
import com.cyvotor.android.events.FinishedSurveyEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R
import com.squareup.otto.Subscribe

class ActivitySurveysAdapter(activity: Activity) : RecyclerView.Adapter<ActivitySurveysAdapter.ViewHolder>(),
  ActivitySurveysAdapterView {
  val mActivity: Activity = activity
  var mContent: ArrayList<Survey> = arrayListOf()
  /**
   * Property initializers run in declaration order, so mActivity and mContent are already set when
   * this adapter is passed to the presenter.
   */
  var mPresenter: ActivitySurveysAdapterPresenter = ActivitySurveysAdapterPresenter(this)

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    return mPresenter.onCreateViewHolder(parent, viewType)
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    mPresenter.onBindViewHolder(holder, position)
  }

  override fun getItemCount(): Int {
    return mContent.size
  }

  override fun getSurveys(): ArrayList<Survey> {
    // Returns the live list rather than a copy, so the presenter sees later setData and clearData
    // changes.
    return mContent
  }

  override fun getActivity(): Activity {
    return mActivity
  }

  override fun onViewAttachedToWindow(holder: ViewHolder?) {
    super.onViewAttachedToWindow(holder)
    holder?.onAttached()
  }

  override fun onViewDetachedFromWindow(holder: ViewHolder?) {
    super.onViewDetachedFromWindow(holder)
    holder?.onDetached()
  }

  fun clearData() {
    // Empties the list without notifying the RecyclerView; the rows are refreshed on the next
    // setData call.
    mContent.clear()
  }

  fun setData(content: ArrayList<Survey>) {
    // Appends rather than replaces, so two setData calls without clearData between them show both
    // batches.
    this.mContent.addAll(content)
    notifyDataSetChanged()
  }

  class ViewHolder(presenter: ActivitySurveysAdapterPresenter, itemView: View) : RecyclerView.ViewHolder(itemView) {
    val TAG: String = "ActivitySurveysAdapter ViewHolder"
    var survey: Survey? = null
    var mPresenter: ActivitySurveysAdapterPresenter = presenter

    init {
      Logger.i(TAG, "Registered")
    }

    var titleTextView: TextView = itemView.findViewById(R.id.titleTextView)
    var subTitleTextView: TextView = itemView.findViewById(R.id.subTitleTextView)
    var actionTextView: TextView = itemView.findViewById(R.id.actionTextView)
    var completedSurveyLayout: LinearLayout = itemView.findViewById(R.id.completedSurveyLayout)
    var actionLayout: LinearLayout = itemView.findViewById(R.id.actionLayout)

    /**
     * Every registered holder receives each event, and the presenter gets the holder itself with
     * its survey field, which stays null until set and is logged through safe calls.
     */
    @Subscribe
    fun onSurveyFinishedEvent(event: FinishedSurveyEvent) {
      Logger.i(TAG, String.format("URL: %s", event.url))
      mPresenter.onSurveyFinishedEvent(this, event)
    }

    /**
     * Paired with onDetached through the window attach callbacks, so a holder is registered on the
     * bus only while its row is on screen.
     */
    fun onAttached() {
      BusProvider.register(this)
      Logger.i(TAG, String.format("Registered, id:%s", this.survey?.title))
    }

    fun onDetached() {
      Logger.i(TAG, String.format("onDetached, id:%s", this.survey?.title))
      BusProvider.unregister(this)
    }
  }
}
