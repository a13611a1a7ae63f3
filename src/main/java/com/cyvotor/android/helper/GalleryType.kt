/*
 * Declares four plain constants naming gallery kinds, with no data.
 */
package com.cyvotor.android.helper

enum class GalleryType {
    Mod_Activity,
    User_Activity,
    My_Activity,
    Comments
}
