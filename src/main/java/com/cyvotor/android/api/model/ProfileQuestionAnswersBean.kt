/*
 * Groups a titled, described list of profile questions; every field starts null.
 */
package com.cyvotor.android.api.model

import java.util.ArrayList

class ProfileQuestionAnswersBean {

    var title: String? = null
    var description: String? = null
    var questions: ArrayList<ProfileQuestionsBean>? = null
}
