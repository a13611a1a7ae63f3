/*
 * The possible states of an AvailableDateTime slot, held in its status field.
 */
package com.cyvotor.android.api.model

enum class AvailableDateTimeStatus {
    AVAILABLE, COMPLETED, SCHEDULED, SESSION_IN_PROGRESS, ON_DECK, CANCELLED, MOD_NO_SHOW, USER_NO_SHOW
}
