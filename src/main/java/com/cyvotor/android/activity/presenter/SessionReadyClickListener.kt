/*
 * On click, asks the API for a token for this session's id. When the response has data, the
 * presenter launches the video session with the token, room name and end message, and the
 * interview time slot id is saved to preferences. Errors are only printed.
 */
package com.cyvotor.android.activity.presenter

import android.view.View
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.AvailableDateTime
import com.cyvotor.android.helper.MyPreferences
import rx.functions.Action1

class SessionReadyClickListener(private val presenter: DescriptionBlocksAdapterPresenter,
                                 private val session: AvailableDateTime)
    : View.OnClickListener {

    override fun onClick(v: View?) {


        FuelCycleApi.run {
                    FuelCycleApi.endpoints.getToken(session.id.toString())
                }
                    .subscribe(Action1 {

                        // Only the data object is null-checked; each field read with !! below must
                        // also be present.
                        if (it?.data != null) {
                            presenter.launchVideoSession(
                                    it.data!!.token!!,
                                    it.data!!.roomName!!,
                                    it.data!!.sessionEndMessage!!
                            )


                            MyPreferences.saveInterviewTimeSlotId(it.data!!.interviewTimeSlotId!!.toString())
                        }

                    }, Action1 { e ->
                        e.printStackTrace()
                    })


    }

}
