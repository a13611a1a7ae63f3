/*
 * A click handler for a description block: in read-only mode it shows a long toast saying
 * scheduling is not possible, otherwise it opens the presenter's dialog listing the block's
 * available times.
 */
package com.cyvotor.android.activity.presenter

import android.view.View
import android.widget.Toast
import com.cyvotor.android.api.model.DescriptionBlock
import com.cyvotor.android.helper.MainLooper
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.library.R

internal class DescriptionBlocksAdapterPresenterShowAvailableSessionsClosure(private val presenter: DescriptionBlocksAdapterPresenter,
                                         private val block: DescriptionBlock) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (MyPreferences.getReadOnly()) {
            // The toast is posted to the main thread because a Toast must be shown from a thread
            // with a Looper.
            MainLooper.runOnMainThread(Runnable {
                Toast.makeText(presenter.mView.getActivity(), presenter.mView.getActivity().getString(R.string.no_scheduling_only_read), Toast.LENGTH_LONG).show()
            })
        } else {
            presenter.showAvailableSessionsDialog(presenter.mView.getActivity(), block.availableTimes!!)
        }
    }

}
