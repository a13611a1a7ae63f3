/*
 * Companion wrappers over android.util.Log that log a null message as the text null. The throwable
 * variant falls back to toString when there is no message.
 */
package com.cyvotor.android.helper

import android.util.Log

/**
 * Logging of the app, on top of android.util.Log.
 */
class Logger {
    companion object {

        fun i(tag: String?, message: String?) {
            Log.i(tag, message ?: "null")
        }

        fun e(tag: String?, message: String?) {
            Log.e(tag, message ?: "null")
        }

        fun e(tag: String?, throwable: Throwable?) {
            Log.e(tag, throwable?.message ?: throwable.toString(), throwable)
        }
    }
}
