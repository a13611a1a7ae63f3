/*
 * Lists the two states an upload can be in: pending or completed.
 */
package com.cyvotor.android.api.model

enum class UploadStatus {
    PENDING, COMPLETED
}
