/*
 * Shows profile questions and their answers in a RecyclerView. setContent rebuilds the shown list
 * with the profileData rows first and the given content after them, so addProfileData must be
 * called before setContent for those rows to appear. Each row shows the messages of its checked
 * answers, one per line, or answerValue when the question has no answer list.
 */
package com.cyvotor.android.profile.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.cyvotor.android.api.model.ProfileAnswersBean
import com.cyvotor.android.api.model.ProfileQuestionsBean
import com.cyvotor.android.library.R

class ProfileQuestionsAdapter2(
        var activity: Activity) : RecyclerView.Adapter<ProfileQuestionsAdapter2.ViewHolder>() {

    var mContent = ArrayList<ProfileQuestionsBean>()
    var profileData = ArrayList<ProfileQuestionsBean>()

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.profile_question_answer_item2, null)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        val question = mContent[position]
        holder?.questionTextView?.text = question.message
        // A null or empty answers list falls back to the free-text answerValue.
        if (question.answers != null && question.answers!!.size > 0) {
            holder?.answerTextView?.text = convertAnswersToString(question.answers!!)
        } else {
            holder?.answerTextView?.text = question.answerValue
        }
    }

    override fun getItemCount(): Int {
        return mContent.size
    }

    /**
     * Joins the messages of checked answers with newlines; unchecked answers are skipped, and if
     * none is checked the result is an empty string.
     */
    private fun convertAnswersToString(answers: java.util.ArrayList<ProfileAnswersBean>): String {
        val string = StringBuilder()
        for (answer in answers) {
            if (answer.checked) {
                string.append(answer.message)
                string.append("\n")
            }
        }
        // Drops the trailing newline, so checked "A" and "B" give "A\nB" rather than "A\nB\n".
        if (string.isNotEmpty()) {
            string.deleteCharAt(string.length - 1)
        }
        return string.toString()
    }

    fun setContent(content: ArrayList<ProfileQuestionsBean>) {
        mContent.clear()

        // The profile rows are added first, so they always sit above the content rows.
        for (questionsBean in profileData) {
            mContent.add(questionsBean)
        }

        mContent.addAll(content)

        notifyDataSetChanged()
    }

    fun addProfileData(questionsBeans: ArrayList<ProfileQuestionsBean>) {
        profileData.clear()
        // From here on, profileData is the caller's own list, so later setContent calls read
        // whatever that list holds at that time.
        profileData = questionsBeans
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @BindView(R.id.questionTextView) lateinit var questionTextView: TextView
        @BindView(R.id.answerTextView) lateinit var answerTextView: TextView

        init {
            ButterKnife.bind(this, itemView)
        }
    }
}
