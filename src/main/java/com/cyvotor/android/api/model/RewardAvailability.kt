/*
 * Lists five availability states, declared in lowercase unlike the other enums here.
 */
package com.cyvotor.android.api.model

enum class RewardAvailability {
    locked, available, redeemable, deleted, pending
}
