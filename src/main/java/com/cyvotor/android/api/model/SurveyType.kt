/*
 * Two survey types a Survey can carry: REQUIRED or NONE.
 */
package com.cyvotor.android.api.model

enum class SurveyType {
    REQUIRED,
    NONE,
}
