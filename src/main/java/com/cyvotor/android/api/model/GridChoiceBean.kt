/*
 * One grid row choice holding a message, an id and its nullable answer list.
 */
package com.cyvotor.android.api.model

class GridChoiceBean {
    var message: String? = null
    var id: Int = 0
    var answers: List<GridAnswerBean>? = null
}
