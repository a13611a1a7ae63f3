/*
 * Describes an uploaded file by id, title, file type and upload status.
 */
package com.cyvotor.android.api.model

class UploadFile {
    var id: Int? = null
    var title: String? = null
    var type: FileType? = null
    var status: UploadStatus? = null
}
