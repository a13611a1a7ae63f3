/*
 * Names three rating kinds: user activity, mod activity and attachment.
 */
package com.cyvotor.android.helper

enum class RatingType {
    User_Activity,
    Mod_Activity,
    Attachment,
}
