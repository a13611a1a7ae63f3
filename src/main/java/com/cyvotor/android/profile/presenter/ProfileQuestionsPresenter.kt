/*
 * Loads profile questions from the API, expands grid-type questions into one entry per choice, and
 * hands the list to the questions view. It also submits answers as one query-string URL. Loading
 * starts in onCreateChild. The load result also turns the edit-profile-question option on or off
 * in an optional ProfileView. That view must be attached with setEditProfileView before the
 * response arrives, or the toggle is skipped. Submitting shows the loading state; a response then
 * sets RESULT_OK and finishes the hosting activity.
 */
package com.cyvotor.android.profile.presenter

import android.app.Activity
import android.os.Bundle
import android.widget.Toast

import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.ProfileQuestionType
import com.cyvotor.android.api.model.ProfileQuestionsBean
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.ConfigHelper
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.view.ProfileQuestionsView
import com.cyvotor.android.profile.view.ProfileView
import java.net.URLEncoder

class ProfileQuestionsPresenter(view: ProfileQuestionsView): BasePresenter(view) {
    val TAG = "ProfileQuestionsPresenter"
    var mView = view
    /**
     * Stays null unless setEditProfileView is called; while null, the load result updates nothing
     * beyond the questions view.
     */
    var mProfileView: ProfileView? = null
    var showProfileQuestions: Boolean? = null

    override fun getActionBarTitle(): String? {
        return null
    }

    override fun onCreateChild(savedInstance: Bundle?) {
        setShowActionBar(false)

        loadQuestions()
    }

    // Grid questions are split into one question per choice
    private fun processQuestions(questions: ArrayList<ProfileQuestionsBean>):
            ArrayList<ProfileQuestionsBean> {
        val newQuestions = ArrayList<ProfileQuestionsBean>()

        for (question in questions) {
            if (question.questionType == ProfileQuestionType.GRID_RADIO_BUTTON
                    || question.questionType == ProfileQuestionType.GRID_CHECK_BOX) {
                // Precondition: a grid question must carry a non-null choices list, or the !!
                // throws here.
                val choices = question.choices!!
                for (choice in choices) {
                    val newQuestion = ProfileQuestionsBean()
                    newQuestion.id = question.id
                    // Each split entry shows the shared grid prompt, a blank line, then the choice
                    // text, e.g. "Rate us" and "Speed" give "Rate us \n \nSpeed".
                    newQuestion.message = String.format("%s \n \n%s",
                            question.message, choice.message)
                    newQuestion.answerRequired = choice.answerRequired
                    newQuestion.answerValue = choice.answerValue
                    // The grid question's id is kept in id, while choiceId marks the row, so one
                    // grid yields several entries with the same id.
                    newQuestion.choiceId = choice.id
                    newQuestion.questionType = question.questionType
                    newQuestion.answers = choice.answers

                    if (newQuestion.answers != null) {
                        for (answer in newQuestion.answers!!) {
                            // Answers are re-pointed at the choice id instead of the grid id; the
                            // list is the same object as choice.answers, so the source answers are
                            // changed too.
                            answer.questionId = newQuestion.choiceId
                        }
                    }
                    newQuestions.add(newQuestion)
                }
            } else {
                // Non-grid questions pass through as the same objects, keeping their order.
                newQuestions.add(question)
            }
        }

        return newQuestions
    }

    fun loadQuestions() {
        FuelCycleApi.run { FuelCycleApi.endpoints.getProfileQuestions() }
                .subscribe(
                        { response ->
                            Logger.i(TAG, String.format("profile questions: %s", response.data))
                            // A missing data or questions list never reaches the view and hides
                            // the edit option.
                            if (response.data?.questions != null) {
                                mView.onLoadedQuestions(processQuestions(response.data?.questions!!))
                                mProfileView?.setShowEditProfileQuestion(true)
                            } else {
                                mProfileView?.setShowEditProfileQuestion(false)
                            }
                        }, { error ->
                    error.printStackTrace()
                })
    }

    fun setEditProfileView(profileView: ProfileView) {
        this.mProfileView = profileView
    }

    fun submitAnswers(questionsAndAnswers: List<Map<String, String>>) {
        mView.setShowLoading(true)
        val mapString = StringBuilder()
        @Suppress("SpellCheckingInspection")
        mapString.append(String.format("%s/api/saveProfileQuestions?", ConfigHelper.baseUrl))
        // Answers travel in the URL query: each map entry becomes key=value&, with only the value
        // URL-encoded, e.g. [{"q1":"a b"}] gives ".../saveProfileQuestions?q1=a+b".
        for (map in questionsAndAnswers) {
            for (entrySet in map.entries) {
                val key = entrySet.key
                val value = entrySet.value

                mapString.append(String.format("%s=%s", key, URLEncoder.encode(value, "UTF-8")))
                mapString.append("&")
            }
        }
        // Drops the trailing '&', or the '?' when there are no answers; the builder is never empty
        // because the base URL was appended first.
        if (mapString.isNotEmpty()) {
            mapString.deleteCharAt(mapString.length - 1)
        }
        FuelCycleApi.run { FuelCycleApi.endpoints.saveProfileQuestions(mapString.toString()) }
                .doOnError {
                    mView.setShowLoading(false)
                    Toast.makeText(mView.baseActivity, mView.baseActivity.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
                }
                .subscribe(
                        { response ->
                            Logger.i(TAG, String.format("submitAnswers: %s", response.error))
                            // Every success-path response closes the screen with RESULT_OK,
                            // including one whose error field is set, which is only logged.
                            mView.setShowLoading(false)
                            mView.baseActivity.setResult(Activity.RESULT_OK)
                            mView.baseActivity.finish()
                        }, {
                            err -> err.printStackTrace()
                        })
    }

    override fun onApiError(error: String) {

    }

    override fun onReadOnlyAccess() {

    }
}
