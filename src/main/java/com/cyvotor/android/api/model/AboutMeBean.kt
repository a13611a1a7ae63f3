/*
 * Holds a save response string together with the profile question answers.
 */
package com.cyvotor.android.api.model

class AboutMeBean {
    var saveResponse: String? = null
    var profileQuestionsAnswers: ProfileQuestionAnswersBean? = null
}
