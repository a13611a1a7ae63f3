package com.cyvotor.android.api.model

/**
 * Names the two activity kinds as the constants USER and MOD.
 */
enum class ActivityType {
    USER,
    MOD
}
