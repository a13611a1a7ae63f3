/*
 * Mutable set of upload fields (bucket, key, acl, policy, signature and related) plus the
 * resulting attachment.
 */
package com.cyvotor.android.api.model

class PrepareVideoUpload {
    var bucket: String? = null
    var key: String? = null
    var acl: String? = null
    var s3AccessKey: String? = null
    var policy: String? = null
    var signature: String? = null
    var successActionStatus: String? = null
    var uploadedFile: Attachment? = null

    /**
     * Starts false rather than null, unlike every other field here.
     */
    var error: Boolean? = false
}
