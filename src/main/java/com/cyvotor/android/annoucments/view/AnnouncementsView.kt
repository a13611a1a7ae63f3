/*
 * Contract for driving an announcements screen: show progress or an empty state, supply contents,
 * set title text and color, and reach the Activity.
 */
package com.cyvotor.android.annoucments.view

import android.app.Activity
import com.cyvotor.android.api.model.Content

interface AnnouncementsView {
    fun setShowProgress(show: Boolean)
    fun setContents(contents: ArrayList<Content>)
    fun getActivity(): Activity?
    fun setShowNoAnnouncmentsView(show: Boolean)
    fun setTextTitle(text: String)
    fun setTextColor(color: Int)
}
