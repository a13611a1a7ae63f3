package com.cyvotor.android.annoucments.presenter

import android.graphics.Color
import com.cyvotor.android.annoucments.view.AnnouncementsView
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.helper.MyPreferences

class AnnouncementsPresenter(view: AnnouncementsView) {

    var mView = view

    fun onCreate(){
        mView.setTextTitle(MyPreferences.getAnnouncementsLabel())
        mView.setTextColor(Color.parseColor(MyPreferences.getThemeColor()))
        loadAnnouncements()
    }

    private fun loadAnnouncements() {
        mView.setShowProgress(true)
        FuelCycleApi.run { FuelCycleApi.endpoints.getAnnouncements() }.subscribe ({response ->
            if (!response.error){
                mView.setContents(response.data?.announcements!!)
                mView.setShowNoAnnouncmentsView(response.data?.announcements!!.isEmpty())
            }

            mView.setShowProgress(false)

        }, {error -> error.printStackTrace()})


    }


}
