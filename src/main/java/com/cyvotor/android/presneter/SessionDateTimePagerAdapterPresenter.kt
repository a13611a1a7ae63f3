/*
 * Groups AvailableDateTime entries by their DateHelper.getFormattedBirthDate string for a pager
 * view. The full list is stored, one entry per distinct string is shown as the date list, and
 * picking a date shows every entry with the same string. onSetAvailableSessionDates must run
 * before onSelectedDate, which dereferences the stored list.
 */
package com.cyvotor.android.presneter

import com.cyvotor.android.api.model.AvailableDateTime
import com.cyvotor.android.helper.DateHelper
import com.cyvotor.android.view.SessionDateTimesPagerAdapterView

import java.util.ArrayList

/**
 * @suppress
 */
class SessionDateTimePagerAdapterPresenter(view : SessionDateTimesPagerAdapterView){

    var mView = view

    var availableDateTimes : ArrayList<AvailableDateTime>? = null

    companion object {
        /**
         * Keeps every entry, including dateToMatch itself if present, whose formatted start time
         * equals the target's, in input order; a null start time throws.
         */
        fun getSimilarDates(dateToMatch : AvailableDateTime, availableDateTimes : List<AvailableDateTime>) : ArrayList<AvailableDateTime>{
            val listOfMatchedDates = ArrayList<AvailableDateTime>()
            val dateToMatchString = DateHelper.getFormattedBirthDate(dateToMatch.getStartTime()!!)

            for (time in availableDateTimes){
                val dateString = DateHelper.getFormattedBirthDate(time.getStartTime()!!)
                if (dateString == dateToMatchString){
                    listOfMatchedDates.add(time)
                }
            }

            return listOfMatchedDates
        }
    }

    /**
     * Rebuilds the date list only when the view shows none yet, so re-instantiating a page doesn't
     * repeat it; the view is notified either way.
     */
    fun onInstantiatedItem(){
        if (availableDateTimes != null && availableDateTimes!!.isNotEmpty()) {
            if (mView.getAvailableDates().isEmpty()) {
                onSetAvailableSessionDates(availableDateTimes!!)
            }
        }

        mView.notifyMyDataSetChanged()
    }

    fun onSetAvailableSessionDates(dates : ArrayList<AvailableDateTime>){
        this.availableDateTimes = dates
        val availableSessionDates = ArrayList<AvailableDateTime>()
        val formattedDates = ArrayList<String>()

        for (date in dates){
            val formattedDate = DateHelper.getFormattedBirthDate(date.getStartTime()!!)

            // Keeps the first entry for each formatted string: if two entries format alike, only
            // the earlier one stays.
            if (!formattedDates.contains(formattedDate)){
                availableSessionDates.add(date)
                formattedDates.add(formattedDate)
            }
        }

        mView.showAvailableSessionDates(availableSessionDates)
    }

    fun onSelectedDate(date : AvailableDateTime){
        val dateString = DateHelper.getFormattedBirthDate(date.getStartTime()!!)
        mView.setAvailableSessionTitle(dateString)

        val filteredDates = Companion.getSimilarDates(date, availableDateTimes!!)
        mView.showAvailableSessionTimes(filteredDates)
    }
}
