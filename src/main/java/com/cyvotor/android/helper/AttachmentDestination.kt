/*
 * Enumerates the targets an attachment may be directed to.
 */
package com.cyvotor.android.helper

enum class AttachmentDestination {
    Comment,
    Reply,
    Mod_Activity,
    User_Activity,
    Gallery,
    WebView
}
