/*
 * Holds a list of attachments whose getter returns an empty list instead of null.
 */
package com.cyvotor.android.api.model

import java.util.ArrayList

class GalleryAttachmentPairImage {
    var pairAttachments: List<Attachment>? = null
        get() {
            // Setting null is undone by the next read.
            if (field == null) {
                field = ArrayList()
            }
            return field
        }
}
