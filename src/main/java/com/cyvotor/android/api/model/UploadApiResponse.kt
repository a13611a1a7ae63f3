/*
 * Carries an upload result: an error flag and the uploaded file's details.
 */
package com.cyvotor.android.api.model

import com.google.gson.GsonBuilder

class UploadApiResponse {
    var error = false

    var uploadedFile: UploadFile? = null

    /**
     * Builds a fresh default Gson on each call and returns this object as JSON.
     */
    override fun toString(): String {
        val gsonBuilder = GsonBuilder()
        val gson = gsonBuilder.create()
        return gson.toJson(this)
    }
}
