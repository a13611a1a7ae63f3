/*
 * Event carrying the total file count, the current index and the progress of an upload.
 */
package com.cyvotor.android.events

class UploadFileEvent(val totalFiles: Int, val index: Int, val progress: Int)
