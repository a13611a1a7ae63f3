/*
 * Event class carrying one mutable isUploading flag.
 */
package com.cyvotor.android.events

class UploadedPhotoInActivityEvent(var isUploading: Boolean)
