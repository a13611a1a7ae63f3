/*
 * Runs a question-paging screen as the passive view of a presenter. The presenter is given this
 * activity and receives onCreate after the layout is set. The view methods show or hide the
 * loading indicator, fill the pager with questions and hand the pager out. Finished answers go
 * straight back into the same presenter for submission, so the activity keeps no question state of
 * its own.
 */
package com.cyvotor.android.profile

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View

import butterknife.BindView

import com.cyvotor.android.api.model.ProfileQuestionsBean
import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.adapter.ProfileQuestionsAdapter
import com.cyvotor.android.profile.presenter.ProfileQuestionsPresenter
import com.cyvotor.android.profile.view.ProfileQuestionsView
import com.wang.avi.AVLoadingIndicatorView

/**
 * Profile questions screen: one question per page, answered in turn and submitted at the end.
 */
class ProfileQuestionsActivity : BaseActivity(), ProfileQuestionsView {

    val TAG = "ProfileQuestionsActivity"

    @BindView(R.id.questionsViewPager)
    lateinit var viewPager: ViewPager

    @BindView(R.id.progressBar)
    lateinit var progressBar: AVLoadingIndicatorView

    /**
     * Built while the activity is being constructed, before onCreate, so the presenter holds this
     * view before any layout or bound view exists.
     */
    val mPresenter: ProfileQuestionsPresenter = ProfileQuestionsPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(TAG, "onCreate()")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.profile_questions_activity)
        mPresenter.onCreate(savedInstanceState)
    }

    override fun getPresenter(): BasePresenter? = mPresenter

    override fun onLoadedQuestions(questions: ArrayList<ProfileQuestionsBean>) {
        // A new adapter is made on each call, so a second load replaces every page rather than
        // adding to the old list.
        val adapter = ProfileQuestionsAdapter(this)
        adapter.setQuestionsList(questions)
        viewPager.adapter = adapter
    }

    override fun onCompletedQuestions(updatedQuestions: List<Map<String, String>>) {
        mPresenter.submitAnswers(updatedQuestions)
    }

    override fun getQuestionsViewPager(): ViewPager? {
        return viewPager
    }

    override fun setShowLoading(showLoading: Boolean) {
        progressBar.visibility = if (showLoading) View.VISIBLE else View.GONE
    }
}
