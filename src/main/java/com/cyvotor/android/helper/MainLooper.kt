/*
 * Shares one main-looper Handler so any thread can queue work for the UI thread.
 */
package com.cyvotor.android.helper

import android.os.Handler
import android.os.Looper

class MainLooper {
    companion object {
        val handler: Handler = Handler(Looper.getMainLooper());

        fun runOnMainThread(runnable: Runnable) {
            // The runnable is queued, not run inline, even when called on the main thread.
            handler.post(runnable);
        }
    }
}
