/*
 * An activity screen that a presenter drives. The presenter toggles an empty-state message, a
 * toggle button and a progress bar, and passes in the NotificationBean list. Four numbered stat
 * groups each have setters for a left value, a left title, a right value and a right title, so
 * filling every group takes sixteen calls. The banner arrow is rotated by an angle given in
 * degrees.
 */
package com.cyvotor.android.profile.view

import android.widget.RelativeLayout

import com.cyvotor.android.api.model.NotificationBean
import com.cyvotor.android.base.view.BaseView

import java.util.ArrayList

interface MyActivityView : BaseView {
    fun setShowNoActivities(showNoActivities : Boolean)

    fun setShowToggleButton(show : Boolean)

    fun setShowProgressBar(showProgress : Boolean)

    fun setContent(content : ArrayList<NotificationBean>)

    fun setStat1LeftTextView(stat1LeftText : String)

    fun setStat1LeftTitleTextView(stat1LeftTitle : String)

    fun setStat1RightTextView(stat1RightText : String)

    fun setStat1RightTitleTextView(stat1RightTitle : String)

    fun setStat2LeftTextView(stat2LeftText : String)

    fun setStat2LeftTitleTextView(stat2LeftTitle : String)

    fun setStat2RightTextView(stat2RightText : String)

    fun setStat2RightTitleTextView(stat2RightTitle : String)

    fun setStat3LeftTextView(stat3LeftText : String)

    fun setStat3LeftTitleTextView(stat3LeftTitle : String)

    fun setStat3RightTextView(stat3RightText : String)

    fun setStat3RightTitleTextView(stat3RightTitle : String)

    fun setStat4LeftTextView(stat4LeftText : String)

    fun setStat4LeftTitleTextView(stat4LeftTitle : String)

    fun setStat4RightTextView(stat4RightText : String)

    fun setStat4RightTitleTextView(stat4RightTitle : String)

    /**
     * Returns the container layout itself, so callers can change it beyond what the stat setters
     * cover.
     */
    fun getStatView() : RelativeLayout

    fun setBannerArrowImageRotation(degrees : Float)
}
