/*
 * Lists the status values a file can have: deleted or completed.
 */
package com.cyvotor.android.api.model

enum class FileStatus {
    DELETED, COMPLETED
}
