package com.cyvotor.android.comments.presenter

import java.io.File
import java.util.concurrent.atomic.AtomicReference

/**
 * Progress of the video uploads of a comment: the videos being uploaded, the number of files
 * uploaded before them, and the index of the video being uploaded.
 */
interface UploadVideosState {
    val files: List<File>
    val totalFiles: Int
    val index: AtomicReference<Int?>
}
