/*
 * Enumerates the six input kinds a profile question can take.
 */
package com.cyvotor.android.api.model

enum class ProfileQuestionType {
    RADIO_BUTTON,
    TEXT_BOX,
    DROP_DOWN,
    GRID_RADIO_BUTTON,
    GRID_CHECK_BOX,
    CHECK_BOX
}
