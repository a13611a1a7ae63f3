/*
 * Loaded questions come in through onLoadedQuestions, and finished answers come in as string maps.
 * The ViewPager getter is nullable, so callers must handle its absence.
 */
package com.cyvotor.android.profile.view

import android.support.v4.view.ViewPager

import com.cyvotor.android.api.model.ProfileQuestionsBean
import com.cyvotor.android.base.view.BaseView

import java.util.ArrayList

interface ProfileQuestionsView : BaseView {
    fun onLoadedQuestions(questions : ArrayList<ProfileQuestionsBean>)

    fun onCompletedQuestions(updatedQuestions : List<Map<String, String>>)

    fun getQuestionsViewPager() : ViewPager?

    fun setShowLoading(showLoading : Boolean)
}
