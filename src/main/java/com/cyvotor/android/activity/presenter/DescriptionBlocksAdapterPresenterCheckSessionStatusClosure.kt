/*
 * A timer task that asks the API whether a video session is ready and, once it is, stops the
 * holder's check timer and shows the ready-session layout on the main thread.
 */
package com.cyvotor.android.activity.presenter

import com.cyvotor.android.activity.adapter.DescriptionBlocksAdapter
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.AvailableDateTime
import com.cyvotor.android.helper.MainLooper
import java.util.TimerTask

class DescriptionBlocksAdapterPresenterCheckSessionStatusClosure internal constructor(
        private val presenter: DescriptionBlocksAdapterPresenter,
        private val session: AvailableDateTime,
        private val holder: DescriptionBlocksAdapter.VideoInterviewHolder) : TimerTask() {

    override fun run() {
        FuelCycleApi.run2 {
            FuelCycleApi.endpoints.isVideoSessionReady(session.id.toString())
        }.subscribe({
            if (it?.isReady!!) {
                // Cancelling the holder's timer here stops further polling; a not-ready answer or
                // an error, which only prints a stack trace, leaves the timer running.
                holder.checkStatusTimer!!.cancel()
                MainLooper.runOnMainThread(Runnable {
                    presenter.showReadySessionLayout(holder, session)
                })
            }
        }, Throwable::printStackTrace)
    }

}
