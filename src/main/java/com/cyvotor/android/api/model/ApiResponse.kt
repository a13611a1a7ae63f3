package com.cyvotor.android.api.model

import com.google.gson.GsonBuilder

/**
 * Parametrized API response wrapper.
 */
class ApiResponse<T> {
    /**
     * Response content model, deserialized into object.
     */
    val data: T? = null
    /**
     * Check the status value of the response.
     */
    var success: Boolean? = null
    /**
     * Error code sent by the server.
     */
    var errorCode: Int? = null
    /**
     * Error message sent by server.
     */
    var errorMessage: String? = null

    var error: Boolean = false

    var uploadedFile: UploadFile? = null

    override fun toString(): String {
        val builder = GsonBuilder().create()
        return builder.toJson(this)
    }
}
