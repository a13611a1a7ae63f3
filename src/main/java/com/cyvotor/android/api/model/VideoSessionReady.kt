/*
 * Flags whether a video session is ready; the value can be null but starts as false.
 */
package com.cyvotor.android.api.model

class VideoSessionReady {
    var isReady: Boolean? = false
}
