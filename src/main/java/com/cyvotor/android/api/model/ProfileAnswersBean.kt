/*
 * Mutable answer option holding an id, text, checked state and question id.
 */
package com.cyvotor.android.api.model

class ProfileAnswersBean {
    var id: Int = 0
    var message: String? = null
    var checked: Boolean = false
    var questionId: Int? = null
}
