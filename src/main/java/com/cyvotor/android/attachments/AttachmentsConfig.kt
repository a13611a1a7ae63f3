/*
 * Holds on/off switches, all true by default, for attachment capture and loading.
 */
package com.cyvotor.android.attachments

class AttachmentsConfig {
    var enableTakingImages: Boolean = true
    var enableloadingPhotos: Boolean = true
    var enableloadingVideos: Boolean = true
    var enableloadingDocs: Boolean = true
    var enableTakingVideos: Boolean = true

    companion object {
        /**
         * Returns a new object on each call, so flag changes aren't shared.
         */
        fun getInstance(): AttachmentsConfig = AttachmentsConfig()
    }
}
