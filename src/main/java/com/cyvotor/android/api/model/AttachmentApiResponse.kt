/*
 * Wraps a single nullable content attachment.
 */
package com.cyvotor.android.api.model

class AttachmentApiResponse {
    var contentAttachment: Attachment? = null
}
