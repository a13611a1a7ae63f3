/*
 * Contract for a view that shows available session dates and times, sets a title, returns its
 * current date and time lists and refreshes its data when asked.
 */
package com.cyvotor.android.view

import com.cyvotor.android.api.model.AvailableDateTime

interface SessionDateTimesPagerAdapterView {
    fun showAvailableSessionDates(availableSessionDateTimes: ArrayList<AvailableDateTime>)
    fun setAvailableSessionTitle(title: String)
    fun showAvailableSessionTimes(availableSessionDateTimes: ArrayList<AvailableDateTime>)
    fun getAvailableDates(): ArrayList<AvailableDateTime>
    fun getAvailableTimes(): ArrayList<AvailableDateTime>
    fun notifyMyDataSetChanged()
}
