/*
 * Event carrying one flag that tells whether an upload was cancelled.
 */
package com.cyvotor.android.events

class CancelUploadEvent(val isCancelled: Boolean)
