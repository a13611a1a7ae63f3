/*
 * Lists the file kinds, with OTHER for anything not named here.
 */
package com.cyvotor.android.api.model

enum class FileType {
    IMAGE, VIDEO, AUDIO, WORD, POWERPOINT, EXCEL, PDF, TEXT, EMBED, ZIP, OTHER
}
