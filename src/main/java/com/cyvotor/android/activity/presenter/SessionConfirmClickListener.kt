/*
 * Handles a click on a session picker's confirm button by showing a yes-or-no alert that names the
 * picked session, then closing the picker dialog. The picked index comes from the NumberPicker
 * held in a Ref.ObjectRef. That index selects both the display string and the AvailableDateTime
 * that the presenter schedules.
 */
package com.cyvotor.android.activity.presenter

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.NumberPicker
import com.cyvotor.android.api.model.AvailableDateTime
import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.library.R
import com.orhanobut.dialogplus.DialogPlus
import kotlin.jvm.internal.Ref

class SessionConfirmClickListener(private val presenter: DescriptionBlocksAdapterPresenter,
                                  private val activity: Activity,
                                  private val availableSessionsStrings: Ref.ObjectRef<List<String>>,
                                  private val numberPicker: Ref.ObjectRef<NumberPicker>,
                                  private val availableSessions: List<AvailableDateTime>,
                                  private val dialog: DialogPlus
) : View.OnClickListener {


    override fun onClick(v: View?) {

        val baseActivity = presenter.mView.activity as BaseActivity

        val sessionConfirmTitle = presenter.mView.activity.getString(R.string.confirm_session_title)
        var sessionConfirmBody = activity.getString(R.string.confirm_session_body)
        // The picker value is an index into both lists, so availableSessionsStrings must match
        // availableSessions in length and order; value 2 names the third string here and later
        // schedules the third session.
        sessionConfirmBody = String.format(sessionConfirmBody, availableSessionsStrings.element[numberPicker.element.value])
        val confirm = activity.getString(R.string.confirm)
        val dismiss = activity.getString(R.string.dismiss)


        baseActivity.showAlertDialogWithTwoOptions(
                sessionConfirmTitle,
                sessionConfirmBody,
                confirm, dismiss,
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, option: Int) {
                        // The picker value is read again when the confirm option is chosen, not
                        // when the alert was built.
                        presenter.schduleVideoSession(presenter.activityId, availableSessions[numberPicker.element.value])
                    }
                },
                DialogInterface.OnClickListener { dialog, option -> })
        // The picker dialog closes right after the alert is shown, without waiting for the user's
        // answer.
        dialog.dismiss()


    }
}
