/*
 * A click handler that asks for permission to write to the calendar and, only if the user grants
 * it, has the presenter add the session as a calendar event.
 */
package com.cyvotor.android.activity.presenter

import android.Manifest
import android.view.View
import com.cyvotor.android.api.model.AvailableDateTime
import com.tbruyelle.rxpermissions.RxPermissions
import rx.functions.Action1

internal class DescriptionBlocksAdapterPresenterSetupAddCalendarCancelSessionClosure(private val presenter: DescriptionBlocksAdapterPresenter,
                                    private val session: AvailableDateTime
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val rxPermissions = RxPermissions(presenter.mView.getActivity())
        rxPermissions
                .request(Manifest.permission.WRITE_CALENDAR)
                .subscribe(Action1 {
                    // The request emits one boolean for the single permission asked; on false the
                    // click does nothing more.
                    if (it) {
                        presenter.addEventToCalendar(session)
                    }
                })
    }

}
