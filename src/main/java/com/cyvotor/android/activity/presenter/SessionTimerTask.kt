/*
 * Timer task that, on each run, sorts a scheduled session by its status, start time and duration,
 * and calls the presenter callback that updates the view holder to match. The check is posted to
 * the main thread, so every callback runs there.
 */
package com.cyvotor.android.activity.presenter

import com.cyvotor.android.activity.adapter.DescriptionBlocksAdapter
import com.cyvotor.android.api.model.AvailableDateTime
import com.cyvotor.android.api.model.AvailableDateTimeStatus
import com.cyvotor.android.helper.DateHelper
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MainLooper
import java.util.Date
import java.util.TimerTask

class SessionTimerTask(private val presenter: DescriptionBlocksAdapterPresenter,
                       private val session: AvailableDateTime,
                       private val holder: DescriptionBlocksAdapter.VideoInterviewHolder)
    : TimerTask() {

    override fun run() {

        MainLooper.runOnMainThread (Runnable{

            // A completed status wins over any time check.
            if (session.status == AvailableDateTimeStatus.COMPLETED) {
                presenter.onSessionCompleted(holder)
            } else {

                val isSessionWithinMinutes = DateHelper.isDateWithinNextMinutes(Date(session.startTime!!), 60)
                Logger.i(presenter.TAG, "isSessionWithinMinutes: " + isSessionWithinMinutes)

                // A missing duration counts as 30 minutes.
                val sessionDuration = session.duration ?: 30

                // Entered when the start is within the next 60 minutes or no longer in the future;
                // a start two hours away goes to the not-begun callback instead.
                if (isSessionWithinMinutes || !DateHelper.isDateInFutrue(Date(session.startTime!!))) {
                    // Tested before the end-time check, so a start inside the past duration window
                    // takes this branch first.
                    if (DateHelper.isDateWithinPastMinutes(Date(session.startTime!!), sessionDuration)) {
                        presenter.onConfirmedSessionTimerIsOver(holder, session)
                    } else if (DateHelper.isDateInFutrue(Date(session.startTime!! + DateHelper.convertMinutesToMillseconds(sessionDuration)))) {
                        presenter.onConfirmedSessionTimerHasBegun(holder, session)
                    } else {
                        // Reached when neither window check holds for this session.
                        presenter.onSessionPassed(holder)
                    }
                } else {
                    presenter.onConfirmedSessionTimerHasNotBegun(holder, session)
                }
            }
        })
    }




}
