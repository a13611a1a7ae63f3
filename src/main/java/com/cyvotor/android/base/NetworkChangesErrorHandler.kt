/*
 * An error callback that only prints the throwable's stack trace.
 */
package com.cyvotor.android.base

internal object NetworkChangesErrorHandler : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
