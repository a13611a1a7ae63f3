/*
 * Enumerates the five values a Reward's redemptionStatus field can hold.
 */
package com.cyvotor.android.api.model

enum class RewardStatus {
    AUTHORIZED, INITIATED, IN_PROGRESS, COMPLETED, FAILED
}
