/*
 * Lists the answer choices of a single question, each with a check box, while a presenter inflates
 * and binds the rows. The adapter holds the choices, the question and an outside listener. Check
 * changes arrive through the view method onCheckedChange and are passed on to that listener with
 * the question's type added.
 */
package com.cyvotor.android.profile.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import com.cyvotor.android.api.model.ProfileAnswersBean
import com.cyvotor.android.api.model.ProfileQuestionType
import com.cyvotor.android.api.model.ProfileQuestionsBean
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.presenter.ProfileChoicesAdapterPresenter
import com.cyvotor.android.profile.view.ProfileChoicesAdapterView

/**
 * List of the check-box answers of one profile question.
 */
class ProfileChoicesAdapter(activity: Activity) : RecyclerView.Adapter<ProfileChoicesAdapter.ViewHolder>(), ProfileChoicesAdapterView {

    interface CheckBoxListener {
        fun onCheckedChange(isChecked: Boolean, choice: ProfileAnswersBean, questionType: ProfileQuestionType)
    }

    var mActivity: Activity = activity
    var mChoices = ArrayList<ProfileAnswersBean>()
    var mCheckBoxListener: CheckBoxListener? = null
    var mQuestion: ProfileQuestionsBean? = null
    var mPresenter: ProfileChoicesAdapterPresenter = ProfileChoicesAdapterPresenter(this)

    override val activity: Activity
        get() = mActivity

    override val choices: ArrayList<ProfileAnswersBean>
        get() = mChoices

    /**
     * Keeps the given list itself rather than a copy and redraws every row; later changes made to
     * that list show only after another notify.
     */
    fun setAnswers(answers: ArrayList<ProfileAnswersBean>) {
        mChoices = answers
        notifyDataSetChanged()
    }

    fun setCheckBoxListener(listener: CheckBoxListener, question: ProfileQuestionsBean) {
        mCheckBoxListener = listener
        mQuestion = question
    }

    /**
     * If no listener is set, nothing is evaluated. Once one is set, the question passed with it
     * must have a question type, since the !! throws otherwise.
     */
    override fun onCheckedChange(isChecked: Boolean, choice: ProfileAnswersBean) {
        mCheckBoxListener?.onCheckedChange(isChecked, choice, mQuestion?.questionType!!)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        return mPresenter.onCreateViewHolder(parent!!, viewType)
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        mPresenter.onBindViewHolder(holder!!, position)
    }

    override fun getItemCount(): Int {
        return mChoices.size
    }

    /**
     * Looks up both child views once per row view, so rebinding a recycled row reuses them.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var answerTextView: TextView = itemView.findViewById<TextView>(R.id.answerTextView)
        var checkBox: CheckBox = itemView.findViewById<CheckBox>(R.id.checkBox)
    }
}
