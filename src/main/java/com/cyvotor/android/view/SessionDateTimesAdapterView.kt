/*
 * Contract for a view that provides session date-time code with a RecyclerView adapter, its list
 * of available date-times and the hosting activity.
 */
package com.cyvotor.android.view

import android.app.Activity
import android.support.v7.widget.RecyclerView
import com.cyvotor.android.adapter.SessionDateTimesAdapter
import com.cyvotor.android.api.model.AvailableDateTime

interface SessionDateTimesAdapterView {
    val adapter: RecyclerView.Adapter<SessionDateTimesAdapter.ViewHolder>
    val content: ArrayList<AvailableDateTime>
    val activity: Activity
}
