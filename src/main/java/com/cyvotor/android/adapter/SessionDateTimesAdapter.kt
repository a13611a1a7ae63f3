/*
 * Shows a list of AvailableDateTime rows in a RecyclerView. Row creation and binding are handed
 * off to a SessionDateTimesAdapterPresenter built in the constructor. The adapter passes itself to
 * the presenter as the view, and the presenter reads back the activity, the list and the adapter
 * through the overrides below.
 */
package com.cyvotor.android.adapter

import android.app.Activity
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.cyvotor.android.activity.adapter.DescriptionBlocksAdapter
import com.cyvotor.android.api.model.AvailableDateTime
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.library.R
import com.cyvotor.android.presneter.SessionDateTimesAdapterPresenter
import com.cyvotor.android.view.SessionDateTimesAdapterView

import java.util.ArrayList

class SessionDateTimesAdapter(
    activity: Activity,
    isShowingDates: Boolean,
    view: DescriptionBlocksAdapter.VideoInterviewHolder?
) : RecyclerView.Adapter<SessionDateTimesAdapter.ViewHolder>(),
    SessionDateTimesAdapterView {

    /**
     * Created before mContent and mActivity are initialised, so the presenter constructor must not
     * read activity or content yet.
     */
    var mPresenter: SessionDateTimesAdapterPresenter =
        SessionDateTimesAdapterPresenter(this, isShowingDates, view)

    /**
     * Starts empty, so getItemCount returns 0 and no rows show until items are added and the
     * adapter is notified.
     */
    var mContent: ArrayList<AvailableDateTime> = ArrayList()

    val mActivity: Activity = activity

    var mView: DescriptionBlocksAdapter.VideoInterviewHolder? = view

    override val activity: Activity
        get() = mActivity

    override val content: ArrayList<AvailableDateTime>
        get() = mContent

    override val adapter: RecyclerView.Adapter<ViewHolder>
        get() = this

    /**
     * Each view lookup may be null, so a layout missing an id still builds a holder.
     */
    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var actionText: TextView? = itemView.findViewById(R.id.actionText)
        var dateText: TextView? = itemView.findViewById(R.id.dateText)
        var actionLayout: RelativeLayout? = itemView.findViewById(R.id.actionLayout)

        init {
            if (actionLayout != null) {
                // Color.parseColor throws IllegalArgumentException for an unparsable stored
                // colour, which would make holder creation fail.
                actionLayout?.setBackgroundColor(Color.parseColor(MyPreferences.getThemeColor()))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // viewType is ignored, so every row uses the same holder type.
        return mPresenter.onCreateViewHolder(parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        mPresenter.onBindViewHolder(holder, position)
    }

    override fun getItemCount(): Int {
        return mContent.size
    }
}
