/*
 * Maps a FileType to a localized display label and to a drawable icon id from the library
 * resources. Labels are read through the application context held by FCApp, so they come back null
 * when that context is not set.
 */
package com.cyvotor.android.helper

import com.cyvotor.android.FCApp
import com.cyvotor.android.api.model.FileType
import com.cyvotor.android.library.R

class FileHelper {
    companion object {
        fun getFileNameFromType(fileType: FileType): String? {
            return when (fileType) {
                // Any type not listed here falls back to the PDF label.
                FileType.EXCEL -> FCApp.application?.getString(R.string.spreadsheet)
                FileType.POWERPOINT -> FCApp.application?.getString(R.string.presentation)
                FileType.TEXT -> FCApp.application?.getString(R.string.text)
                FileType.WORD -> FCApp.application?.getString(R.string.document)
                FileType.PDF -> FCApp.application?.getString(R.string.pdf)
                else -> FCApp.application?.getString(R.string.pdf)
            }
        }

        /**
         * Unlike the label lookup, an unlisted type yields null here rather than the PDF icon.
         */
        fun getImageResourceForFileType(fileType: FileType): Int? {
            return when (fileType) {
                FileType.EXCEL -> R.drawable.file_icon_xls
                FileType.POWERPOINT -> R.drawable.file_icon_ppt
                FileType.TEXT -> R.drawable.file_icon_text
                FileType.WORD -> R.drawable.file_icon_doc
                FileType.PDF -> R.drawable.file_icon_pdf
                else -> null
            }
        }
    }
}
