/*
 * One grid answer with a message, an integer id and a checked flag.
 */
package com.cyvotor.android.api.model

class GridAnswerBean {
    var message: String? = null
    var id: Int = 0
    var isChecked: Boolean = false
}
