/*
 * Builds one pager page for each profile question and gathers the user's answers as they are
 * entered. instantiateItem inflates a page and shows the one input widget that fits the question
 * type, then wires listeners that write each answer into one of two stores. Single answers go into
 * a key-to-answer map, and checkbox answers go into a list of one-entry maps so one key can hold
 * several answers. Each write also sets the checked flag on matching answer beans in the view's
 * question list and marks the question completed. That completed flag decides whether Next/Submit
 * may move on, and on the last page the two stores are merged and handed back to the view.
 */
package com.cyvotor.android.profile.presenter

import android.support.v4.view.PagerAdapter
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.RadioGroup
import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.api.model.ProfileAnswersBean
import com.cyvotor.android.api.model.ProfileQuestionType
import com.cyvotor.android.api.model.ProfileQuestionsBean
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.adapter.ProfileChoicesAdapter
import com.cyvotor.android.profile.adapter.ProfileQuestionsAdapter
import com.cyvotor.android.profile.view.ProfileQuestionsAdapterView

class ProfileQuestionsAdapterPresenter(view: ProfileQuestionsAdapterView) {
    val TAG = "CategoriesAdapterPresenter"
    var mView: ProfileQuestionsAdapterView = view
    /**
     * Holds one answer per key, so a later answer for the same question replaces the earlier one.
     * Filled by recordQuestionAnswer from text boxes, drop-downs and radio buttons.
     */
    var mapQuestionsSingleAnswers = HashMap<String, String>()
    /**
     * Holds one-entry maps so the same key can appear once for each checked box. Entries are added
     * by recordQuestionDuplicateAnswers and emptied by removeQuestionDuplicateAnswers.
     */
    var mapQuestionsAndDuplicateAnswers = ArrayList<HashMap<String, String>>()

    /**
     * Builds the page for the question at position, adds it to collection and returns the same
     * layout as the page's key object.
     */
    fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val profileQuestion: ProfileQuestionsBean = mView.getProfileQuestions().get(position)
        val inflater = LayoutInflater.from(mView.getActivity())
        val layout = inflater.inflate(R.layout.profile_question, collection, false) as ViewGroup
        val viewHolder = com.cyvotor.android.profile.adapter.ProfileQuestionsAdapter.ViewHolder(layout, mView.getActivity())
        viewHolder.questionTextView.text = profileQuestion.message
        // All four input widgets start hidden, and the matching process method makes only its own
        // widget visible again.
        viewHolder.answersListView.visibility = View.GONE
        viewHolder.radioGroup.visibility = View.GONE
        viewHolder.editText.visibility = View.GONE
        viewHolder.spinner.visibility = View.GONE

        if (profileQuestion.questionType == ProfileQuestionType.DROP_DOWN) {
            val answers = profileQuestion.answers!!
            processDropDownMenu(viewHolder, answers, position)
        } else if (profileQuestion.questionType == ProfileQuestionType.TEXT_BOX) {
            processTextBox(viewHolder, profileQuestion.answerValue, position)
        } else if (profileQuestion.questionType == ProfileQuestionType.GRID_CHECK_BOX || profileQuestion.questionType == ProfileQuestionType.CHECK_BOX) {
            val answers = profileQuestion.answers!!
            processCheckBoxes(viewHolder, answers, position)
        } else if (profileQuestion.questionType == ProfileQuestionType.RADIO_BUTTON || profileQuestion.questionType == ProfileQuestionType.GRID_RADIO_BUTTON) {
            val answers = profileQuestion.answers!!
            processRadioButtons(viewHolder, answers, position)
        }

        // Submit Button
        val string = if (mView.getProfileQuestions().size - 1 == position) R.string.submit else R.string.next
        viewHolder.submitButton.text = mView.getActivity().resources.getString(string)
        viewHolder.submitButton.setOnClickListener {
            // The click does nothing until a listener or a prefilled answer has set completed on
            // this question.
            if (completedTheQuestion(position)) {
                onSubmitButtonClicked()
            }
        }
        collection.addView(layout)
        return layout
    }

    /**
     * Shows the edit box for a free-text question and records every edit as that question's single
     * answer.
     */
    private fun processTextBox(viewHolder: ProfileQuestionsAdapter.ViewHolder,
                               answer: String?,
                               questionPosition: Int) {
        viewHolder.editText.visibility = View.VISIBLE
        val question = mView.getProfileQuestions().get(questionPosition)
        // The text is prefilled before the watcher is attached, so the prefill does not trigger
        // afterTextChanged. It is still recorded here, which also marks the question completed.
        if (answer != null) {
            viewHolder.editText.setText(answer)
            recordQuestionAnswer(question, answer, questionPosition)
        }
        viewHolder.editText.addTextChangedListener(object : TextWatcher {
            // Fires on every edit, including one that leaves the box empty. In that case an empty
            // string is stored and the question stays completed.
            override fun afterTextChanged(s: Editable?) {
                mView.getProfileQuestions().get(questionPosition).completed = true
                Logger.i(TAG, String.format("Changed answer for question: %s to be: %s",
                        mView.getProfileQuestions().get(questionPosition).message, s.toString()))
                recordQuestionAnswer(question, s.toString(), questionPosition)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    /**
     * Fills the spinner with the choice messages and records the chosen choice's id as the single
     * answer.
     */
    private fun processDropDownMenu(viewHolder: ProfileQuestionsAdapter.ViewHolder,
                                    choices: ArrayList<ProfileAnswersBean>,
                                    questionPosition: Int) {
        var currentAnswer = 0
        var counter = 0
        val spinnerArray = ArrayList<String>()
        for (choice in choices) {
            // If more than one choice is checked, the last one wins both the initial selection and
            // the stored answer. For example, with checked choices at indices 1 and 3 the spinner
            // starts at 3, because both share one map key.
            if (choice.checked) {
                currentAnswer = counter
                recordQuestionAnswer(mView.getProfileQuestions().get(questionPosition), choice.id.toString(), questionPosition)
            }
            spinnerArray.add(choice.message!!)
            counter = counter + 1
        }
        viewHolder.spinner.visibility = View.VISIBLE

        val spinnerArrayAdapter = ArrayAdapter<String>(mView.getActivity(), R.layout.light_text_view, spinnerArray)

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        viewHolder.spinner.adapter = spinnerArrayAdapter
        viewHolder.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}

            // The spinner only knows the text, so the id is found again by a case-insensitive
            // match on message. If two choices share a message, the later one's id is used.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                Logger.i(TAG, String.format("onItemSelected: %s", spinnerArray[position]))
                var itemId: String? = null
                for (choice in choices) {
                    if (spinnerArray[position].equals(choice.message, true)) {
                        itemId = choice.id.toString()
                        Logger.i(TAG, String.format("Found item id: %s", itemId))
                    }
                }
                recordQuestionAnswer(mView.getProfileQuestions().get(questionPosition), itemId, questionPosition)
            }
        }
        // Called after the listener is attached, so any selection callback this triggers goes
        // through onItemSelected and records the answer. With no checked choice, index 0 is
        // selected.
        viewHolder.spinner.setSelection(currentAnswer)
    }

    /**
     * Records the already-checked boxes, then routes later check changes from the answers adapter
     * into the multi-answer store.
     */
    private fun processCheckBoxes(viewHolder: ProfileQuestionsAdapter.ViewHolder,
                                  choices: ArrayList<ProfileAnswersBean>,
                                  questionPosition: Int) {
        val question = mView.getProfileQuestions().get(questionPosition)
        val checkedChoices = choices.filter { it.checked }
        // The outer loop runs once per checked choice and the inner loop records every checked
        // choice each time. With 2 checked boxes that is 4 calls, but the duplicate check in
        // recordQuestionDuplicateAnswers leaves only 2 entries. Completed is set only when at
        // least one box is checked.
        checkedChoices.forEach {
            mView.getProfileQuestions().get(questionPosition).completed = true
            for (choice in choices) {
                if (choice.checked) {
                    recordQuestionDuplicateAnswers(question, choice.id.toString(), questionPosition)
                }
            }
        }

        viewHolder.answersListView.visibility = View.VISIBLE
        viewHolder.mAnswersAdapter.setCheckBoxListener(object : ProfileChoicesAdapter.CheckBoxListener {
            override fun onCheckedChange(isChecked: Boolean, choice: ProfileAnswersBean, questionType: ProfileQuestionType) {
                Logger.i(TAG, "onCheckedChange")
                // Plain checkboxes are recorded against this page's question first. Grid
                // checkboxes are handled only by the search over all questions below.
                if (questionType == ProfileQuestionType.CHECK_BOX) {
                    if (isChecked) {
                        recordQuestionDuplicateAnswers(question, choice.id.toString(), questionPosition)
                    } else {
                        removeQuestionDuplicateAnswers(question, choice.id.toString())
                    }
                }

                mView.getProfileQuestions()
                        .filter {
                            Logger.i(TAG, String.format("Choices: %s", it.choices))
                            it.answers != null
                        }
                        .forEach { profileQuestion ->
                            profileQuestion.answers!!
                                    .filter {
                                        val s = String.format("it.id= %s  choice.id= %s", it.id, choice.id)
                                        Logger.i(TAG, s)
                                        // Matches on both answer id and questionId, so equal
                                        // answer ids under other questions are left alone.
                                        it.id == choice.id && it.questionId == choice.questionId
                                    }
                                    .forEach {
                                        // Unchecking removes the pair from every matching question
                                        // and still leaves that question completed.
                                        if (!isChecked) {
                                            Logger.i(TAG, String.format("Removing choice: %s", choice.id))
                                            removeQuestionDuplicateAnswers(profileQuestion, choice.id.toString())
                                            profileQuestion.completed = true
                                        } else {
                                            Logger.i(TAG, String.format("Adding choice: %s", choice.id))
                                            recordQuestionDuplicateAnswers(profileQuestion, choice.id.toString(), questionPosition)
                                            // This return leaves onCheckedChange itself, because
                                            // the forEach lambdas are inline. A check is therefore
                                            // recorded only for the first matching question. For
                                            // CHECK_BOX questions it repeats the earlier record
                                            // call, and the duplicate check absorbs it.
                                            return
                                        }
                                    }
                        }
            }

        }, question)
        viewHolder.mAnswersAdapter.setAnswers(choices)
    }

    /**
     * Creates one RadioButton for each answer and records the chosen answer's id as the single
     * answer.
     */
    private fun processRadioButtons(viewHolder: ProfileQuestionsAdapter.ViewHolder,
                                    answers: ArrayList<ProfileAnswersBean>,
                                    questionPosition: Int) {
        // Clears the group so it holds only this question's buttons.
        viewHolder.radioGroup.removeAllViews()
        viewHolder.radioGroup.visibility = View.VISIBLE
        for ((counter, answer) in answers.withIndex()) {
            Logger.i(TAG, String.format("processRadioButtons answer: %s", answer.message))
            // Inflated with no parent, so the layout params and the top and bottom margins are set
            // by hand below.
            val radioButton = mView.getActivity().getLayoutInflater().inflate(R.layout.profile_answer_radio_button, null) as RadioButton
            val question = mView.getProfileQuestions().get(questionPosition)

            val layoutParams = RadioGroup.LayoutParams(mView.getActivity(), null)
            val margin = mView.getActivity().resources.getDimension(R.dimen.checkbox_margin_top)
            layoutParams.setMargins(0, margin.toInt(), 0, margin.toInt())
            radioButton.layoutParams = layoutParams
            // Button ids are the answer indices 0 to n-1 within this group.
            radioButton.id = counter
            radioButton.text = answer.message
            // The prefilled check happens before any listener is attached, so it raises no
            // callback. The answer is recorded directly instead.
            if (answer.checked) {
                radioButton.isChecked = true
                recordQuestionAnswer(question, answer.id.toString(), questionPosition)
            }
            radioButton.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    // Keeps the bean in step both ways, so the button being unchecked when a
                    // sibling is chosen clears its checked flag. Only the newly checked button
                    // records an answer.
                    answer.checked = isChecked
                    Logger.i(TAG, String.format("Changed answer for question: %s to be: %s checked: %s",
                            mView.getProfileQuestions().get(questionPosition).message, answer.message, isChecked))
                    if (isChecked) {
                        recordQuestionAnswer(question, answer.id.toString(), questionPosition)
                    }
                }

            })
            viewHolder.radioGroup.addView(radioButton)
        }

        viewHolder.radioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // Any change in the group marks the question completed, even before a per-button
                // listener has recorded anything.
                mView.getProfileQuestions()[questionPosition].completed = true
            }

        })

    }

    /**
     * Reads the flag that the record methods and listeners set. It is the only gate on the
     * Next/Submit click.
     */
    private fun completedTheQuestion(questionPosition: Int): Boolean {
        return mView.getProfileQuestions()[questionPosition].completed
    }

    /**
     * Works from the pager's current item, not from the page whose button was pressed. It moves
     * one page forward, or on the last page passes the merged answers to the view.
     */
    private fun onSubmitButtonClicked() {
        var position = 0
        if (mView.getViewPager().currentItem < mView.getViewPager().adapter!!.count - 1) {
            position = mView.getViewPager().currentItem + 1
            mView.getViewPager().currentItem = position
        } else if (mView.getViewPager().currentItem == mView.getViewPager().adapter!!.count - 1) {
            position = mView.getViewPager().adapter!!.count - 1
            mView.onCompletedQuestions(getFinalMapOfQuestionsAndAnswers())
        }
        if (mView.getViewPager().adapter!!.count > 1) {
            // Integer progress over count-1 steps. With 5 pages, moving from item 1 to position 2
            // gives 2*100/4 = 50, and submitting the last page gives 100. The count > 1 guard
            // avoids dividing by zero for a single page.
            val percentageCompleted = position * 100 / (mView.getViewPager().adapter!!.count - 1)
            FCApp.analyticsManager?.logEvent(EventDetails(EventName.COMPLETED_PROFILE_QUESTION)
                    .withProperties(EventProperty.getCompletedProfileQuestionsProperties(percentageCompleted)))
        }
    }

    /**
     * List plus a map appends the map as one element. The result is every one-entry checkbox map,
     * including any emptied by removals, followed by the whole single-answer map.
     */
    private fun getFinalMapOfQuestionsAndAnswers(): List<Map<String, String>> {
        return mapQuestionsAndDuplicateAnswers + mapQuestionsSingleAnswers
    }

    /**
     * Grid questions share an id across rows, so the choice id is added to the key. For example,
     * id 7 with choiceId 3 gives question_7_choice_3, and a plain question 7 gives question_7.
     */
    private fun constructKeyValueFromQuestion(question: ProfileQuestionsBean): String {
        var s: String
        if (question.questionType == ProfileQuestionType.GRID_RADIO_BUTTON
                || question.questionType == ProfileQuestionType.GRID_CHECK_BOX) {
            s = String.format("question_%s_choice_%s", question.id, question.choiceId)
        } else {
            s = String.format("question_%s", question.id)
        }
        return s
    }

    /**
     * Removes every stored pair whose key and value both match without regard to case. The
     * one-entry map stays in the list even once it is empty. It then clears the checked flag on
     * the matching answer bean.
     */
    private fun removeQuestionDuplicateAnswers(question: ProfileQuestionsBean, answerValue: String) {
        val keyTarget = constructKeyValueFromQuestion(question)
        for (eachMap in mapQuestionsAndDuplicateAnswers) {
            for ((key, value) in eachMap) {
                if (key.equals(keyTarget, true) && value.equals(answerValue, true)) {
                    eachMap.remove(key)
                    Logger.i(TAG, String.format("removeQuestionAnswer question: %s, answer: %s", key, value))
                }
            }
        }
        overrideAnswerInContentList(question.id, question.choiceId, answerValue, false)
        printQuestions()
    }

    /**
     * Adds the key/answer pair unless an equal pair, compared without regard to case, is already
     * stored. This lets repeated calls for the same box happen without duplicates. It always marks
     * the page's question completed and the answer bean checked.
     */
    private fun recordQuestionDuplicateAnswers(question: ProfileQuestionsBean, answerValue: String, questionPosition: Int) {
        Logger.i(TAG, String.format("recordQuestionDuplicateAnswers question: %s, answer: %s", question.message, answerValue))
        mView.getProfileQuestions()[questionPosition].completed = true
        val map = HashMap<String, String>()
        val key = constructKeyValueFromQuestion(question)
        map[key] = answerValue
        // Don't allow duplicate keys/pairs
        var foundSameValue = false
        for (eachMap in mapQuestionsAndDuplicateAnswers) {
            for ((key1, value) in eachMap) {
                if (key1.equals(key, true) && value.equals(answerValue, true)) {
                    foundSameValue = true
                }
            }
        }
        if (!foundSameValue) {
            mapQuestionsAndDuplicateAnswers.add(map)
        }
        overrideAnswerInContentList(question.id, question.choiceId, answerValue, true)
        printQuestions()
    }

    /**
     * Sets checked to value on every answer whose id string matches, in each question with this id
     * and choiceId. It uses the question's own answers when present and otherwise the answers
     * nested under its choices.
     */
    private fun overrideAnswerInContentList(questionId: Int, choiceId: Int, answerId: String, value: Boolean) {
        Logger.i(TAG, String.format("overrideAnswerInContentList question: %s, answer: %s", questionId, answerId))
        for (question in mView.getProfileQuestions()) {
            if (question.id == questionId && question.choiceId == choiceId) {
                if (question.answers != null) {
                    question.answers!!
                            .filter {
                                it.id.toString().equals(answerId, true)
                            }
                            .forEach {
                                it.checked = value
                                Logger.i(TAG, String.format("overrideAnswerInContentList set to %s question: %s, answer: %s", value, questionId, answerId))
                            }
                } else if (question.choices != null) {
                    question.choices!!
                            .flatMap {
                                it.answers!!
                            }
                            .filter {
                                it.id.toString().equals(answerId, true)
                            }
                            .forEach {
                                it.checked = value
                                Logger.i(TAG, String.format("overrideAnswerInContentList set to %s question: %s, answer: %s", value, questionId, answerId))
                            }
                }
            }
        }
    }

    /**
     * Logs only the checkbox pairs, not the single-answer map.
     */
    private fun printQuestions() {
        for (map in mapQuestionsAndDuplicateAnswers) {
            for ((key, value) in map) {
                Logger.i(TAG, String.format("question: %s, answer: %s", key, value))
            }
        }
    }

    /**
     * Stores the answer under the question's key, replacing any earlier value. It also marks the
     * question completed and the chosen answer bean checked. The previously chosen bean is not
     * unchecked here.
     */
    private fun recordQuestionAnswer(question: ProfileQuestionsBean, answerValue: String?, questionPosition: Int) {
        Logger.i(TAG, String.format("recordQuestionAnswer question: %s, answer: %s", question.message, answerValue))
        mView.getProfileQuestions().get(questionPosition).completed = true
        mapQuestionsSingleAnswers[constructKeyValueFromQuestion(question)] = answerValue.toString()
        overrideAnswerInContentList(question.id, question.choiceId, answerValue!!, true)
    }

}
