/*
 * Drives the announcements screen: onCreate styles the title from stored preferences, then
 * requests announcements with the progress indicator shown until the request settles. Contents
 * reach the view only when the response reports no error.
 */
package com.cyvotor.android.annoucments.presenter

import android.graphics.Color
import android.widget.Toast
import com.cyvotor.android.annoucments.view.AnnouncementsView
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.library.R

class AnnouncementsPresenter(view: AnnouncementsView) {

    var mView = view

    fun onCreate(){
        mView.setTextTitle(MyPreferences.getAnnouncementsLabel())
        mView.setTextColor(Color.parseColor(MyPreferences.getThemeColor()))
        loadAnnouncements()
    }

    private fun loadAnnouncements() {
        mView.setShowProgress(true)
        // On failure, doOnError hides progress and shows a toast before subscribe's error handler
        // prints the stack trace.
        FuelCycleApi.run { FuelCycleApi.endpoints.getAnnouncements() }.doOnError {
            mView.setShowProgress(false)
            Toast.makeText(mView.getActivity(), mView.getActivity()!!.getString(R.string.api_error), Toast.LENGTH_LONG).show()
        }.subscribe ({response ->
            if (!response.error){
                mView.setContents(response.data?.announcements!!)
                // Shows the empty-state view exactly when the returned list is empty.
                mView.setShowNoAnnouncmentsView(response.data?.announcements!!.isEmpty())
            }

            mView.setShowProgress(false)

        }, {error -> error.printStackTrace()})


    }


}
