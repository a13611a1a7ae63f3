/*
 * Supplies row creation and binding for a checkbox list of profile choices, reading the choice
 * list and activity from the attached view. Binding hides the answer text, shows the checkbox with
 * the choice's message and stored state, and relays each toggle back to the choice and the view.
 */
package com.cyvotor.android.profile.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.adapter.ProfileChoicesAdapter
import com.cyvotor.android.profile.view.ProfileChoicesAdapterView

class ProfileChoicesAdapterPresenter(view: ProfileChoicesAdapterView) {

    var mView : ProfileChoicesAdapterView
    init {
        mView = view
    }
    val TAG = "ProfileChoicesAdapterPresenter"


    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileChoicesAdapter.ViewHolder {

        val v = LayoutInflater.from(mView.activity).inflate(R.layout.profile_question_answer_item, parent, false)
        return ProfileChoicesAdapter.ViewHolder(v)

    }

    fun onBindViewHolder(holder: ProfileChoicesAdapter.ViewHolder, position: Int) {

        val choice = mView.choices.get(position)
        holder.answerTextView.visibility = View.GONE
        holder.checkBox.visibility = View.GONE
        holder.checkBox.text = choice.message
        holder.checkBox.visibility = View.VISIBLE
        // The listener is cleared before isChecked is set so that a recycled row's old listener
        // does not fire and write this state into the choice it showed before.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.isChecked = choice.checked
        holder.checkBox.setOnCheckedChangeListener({ _, isChecked ->
            choice.checked = isChecked
            mView.onCheckedChange(isChecked, choice)
            Logger.i(TAG, String.format("choice: %s, isChecked: %s", choice.message, choice.checked))
        })
    }



}
