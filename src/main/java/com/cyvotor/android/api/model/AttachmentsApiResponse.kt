/*
 * Wraps a nullable list of attachments.
 */
package com.cyvotor.android.api.model

class AttachmentsApiResponse {
    var attachments: ArrayList<Attachment>? = null
}
