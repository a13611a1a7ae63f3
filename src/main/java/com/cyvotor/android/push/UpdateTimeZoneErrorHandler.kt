/*
 * Singleton function object that handles any Throwable by printing its stack trace to standard
 * error.
 */
package com.cyvotor.android.push

internal object UpdateTimeZoneErrorHandler : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }

}
