/*
 * Mutable profile question whose withQuestion and withAnswer setters return the same instance so
 * they chain, e.g. ProfileQuestionsBean().withQuestion(q).withAnswer(a) sets message and
 * answerValue.
 */
package com.cyvotor.android.api.model

import java.util.ArrayList

class ProfileQuestionsBean {
    var choiceId: Int = 0
    var id: Int = 0
    var message: String? = null
    var answers: ArrayList<ProfileAnswersBean>? = null
    /**
     * Holds further ProfileQuestionsBean objects, so questions can nest as a tree.
     */
    var choices: ArrayList<ProfileQuestionsBean>? = null
    var questionType: ProfileQuestionType? = null
    var completed: Boolean = false
    var answerRequired: Boolean = false
    var answerValue: String? = null

    fun withQuestion(question: String): ProfileQuestionsBean {
        this.message = question
        return this
    }

    fun withAnswer(answer: String): ProfileQuestionsBean {
        this.answerValue = answer
        return this
    }
}
