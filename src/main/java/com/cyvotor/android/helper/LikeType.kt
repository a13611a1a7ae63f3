/*
 * Declares four plain constants naming like kinds, with no data.
 */
package com.cyvotor.android.helper

enum class LikeType {
    User_Activity,
    Mod_Activity,
    Attachment,
    Comment
}
