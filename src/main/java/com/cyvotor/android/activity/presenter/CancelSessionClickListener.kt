/*
 * Asks the user to confirm cancelling a video session before it happens. A click shows a
 * two-option dialog whose title, body and button labels come from string resources, with the
 * session's start time formatted into the body. Confirming passes the holder and session to the
 * presenter's cancelVideoSession, and the other button just dismisses the dialog.
 */
package com.cyvotor.android.activity.presenter

import android.content.DialogInterface
import android.view.View
import com.cyvotor.android.activity.adapter.DescriptionBlocksAdapter
import com.cyvotor.android.api.model.AvailableDateTime
import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.helper.DateHelper
import com.cyvotor.android.library.R

internal class CancelSessionClickListener(private val presenter: DescriptionBlocksAdapterPresenter,
                                          private val session: AvailableDateTime,
                                          private val holder: DescriptionBlocksAdapter.VideoInterviewHolder) : View.OnClickListener {

    /**
     * The presenter's activity must be a BaseActivity for the cast to succeed, and startTime must
     * be non-null, or !! throws before any dialog appears.
     */
    override fun onClick(v: View?) {
        (presenter.mView.getActivity() as BaseActivity).showAlertDialogWithTwoOptions(
                presenter.mView.getActivity().getString(R.string.confirm_cancel_session_title),
                String.format(presenter.mView.getActivity().getString(R.string.confirm_cancel_session_body),
                        DateHelper.getFormattedDateWithHour(session.startTime!!)),
                presenter.mView.getActivity().getString(R.string.confirm),
                presenter.mView.getActivity().getString(R.string.dismiss),
                DialogInterface.OnClickListener { _, _ -> presenter.cancelVideoSession(holder, session) }, //positive button listener
                DialogInterface.OnClickListener { alertDialog, _ -> alertDialog.dismiss() })
    }

}
