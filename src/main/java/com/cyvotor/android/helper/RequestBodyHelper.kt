/*
 * Wraps a string or a file in an OkHttp RequestBody, typically as a multipart form field.
 */
package com.cyvotor.android.helper

import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.File

class RequestBodyHelper {
    companion object {
        const val MEDIA_TEXT_PLAIN = "text/plain"
        const val MEDIA_IMAGE_TYPE = "image/*"

        fun constructResponseBodyParameter(value: String): RequestBody {
            // Plain strings are sent as text/plain.
            return RequestBody.create(MediaType.parse(MEDIA_TEXT_PLAIN), value)
        }

        fun constructResponseBodyParameter(value: File): RequestBody {
            return RequestBody.create(MediaType.parse(MEDIA_IMAGE_TYPE), value)
        }
    }
}
