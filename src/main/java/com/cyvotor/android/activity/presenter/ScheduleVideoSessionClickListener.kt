/*
 * Schedules the session the user picked: on a dialog click, the number picker's current value
 * indexes the available sessions, and that session goes to the presenter with its activity id.
 */
package com.cyvotor.android.activity.presenter

import android.content.DialogInterface
import android.widget.NumberPicker
import com.cyvotor.android.api.model.AvailableDateTime
import java.util.concurrent.atomic.AtomicReference

internal class ScheduleVideoSessionClickListener(private val presenter: DescriptionBlocksAdapterPresenter,
                                                  private val availableSessions: List<AvailableDateTime>,
                                                  private val numberPicker: AtomicReference<NumberPicker?>) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The picker must be set in the reference before the click, and its value must be a valid
        // index, e.g. 0 to 2 for three sessions.
        presenter.schduleVideoSession(presenter.activityId, availableSessions[numberPicker.get()!!.value])
    }

}
