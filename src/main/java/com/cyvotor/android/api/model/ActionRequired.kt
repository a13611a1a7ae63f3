/*
 * Lists follow-up actions, and every value except NONE may lead to further actions.
 */
package com.cyvotor.android.api.model

enum class ActionRequired {
    NONE,
    CONTENT_SURVEY,
    PROFILE_QUESTIONS,
    ACCOUNT_QUESTIONS,
    GDPR_AGREEMENT;


    fun mightHaveFutureActions(): Boolean {
        return this !== NONE
    }
}
