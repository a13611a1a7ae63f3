/*
 * Holds an attachment list and its total count, and is Java-serializable with a fixed
 * serialVersionUID.
 */
package com.cyvotor.android.api.model

import java.io.Serializable

class Attachments : Serializable {

    companion object {
        private const val serialVersionUID = 1L
    }
    var totalAttachmentsCount: Int = 0
    var attachments: List<Attachment>? = null

}
