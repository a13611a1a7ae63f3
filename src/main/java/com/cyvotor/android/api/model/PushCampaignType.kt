/*
 * Lists the four campaign kinds a push notification can carry.
 */
package com.cyvotor.android.api.model

enum class PushCampaignType {
    NEW_ACTIVITY,
    HOME_PAGE,
    REWARDS,
    VIDEO,
}
