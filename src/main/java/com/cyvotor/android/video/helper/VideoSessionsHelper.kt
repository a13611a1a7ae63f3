package com.cyvotor.android.video.helper

import com.cyvotor.android.api.model.AvailableDateTime
import com.cyvotor.android.api.model.AvailableDateTimeStatus
import com.cyvotor.android.helper.DateHelper

import java.util.Date

/**
 * Picks the video interview sessions to show from the available and the selected (booked) times of a description block.
 */
object VideoSessionsHelper {

    private const val DEFAULT_SESSION_DURATION_MINUTES = 30

    /**
     * Whether any of the available sessions starts in the future, i.e. can still be booked.
     */
    fun areAvailableSessionsAreInFuture(availableTimes: List<AvailableDateTime>?): Boolean {
        return availableTimes?.any { it.startTime != null && DateHelper.isDateInFutrue(Date(it.startTime!!)) } ?: false
    }

    /**
     * The booked session to show: the first one that has not ended yet, else the last one that did.
     * Cancelled sessions are skipped.
     */
    fun getNextSelectedVideoSessionTime(selectedTimes: List<AvailableDateTime>?): AvailableDateTime? {
        val sessions = selectedTimes
                ?.filter { it.startTime != null && it.status != AvailableDateTimeStatus.CANCELLED }
                ?.sortedBy { it.startTime }
                ?: return null
        return sessions.firstOrNull { DateHelper.isDateInFutrue(Date(getEndTime(it))) } ?: sessions.lastOrNull()
    }

    /**
     * The booked session that was completed, if any.
     */
    fun getCompletedTime(selectedTimes: List<AvailableDateTime>?): AvailableDateTime? {
        return selectedTimes?.firstOrNull { it.status == AvailableDateTimeStatus.COMPLETED }
    }

    private fun getEndTime(session: AvailableDateTime): Long {
        val duration = (session.duration ?: DEFAULT_SESSION_DURATION_MINUTES).toLong()
        return session.startTime!! + DateHelper.convertMinutesToMillseconds(duration)
    }
}
