/*
 * Function object that handles a Throwable by printing its stack trace.
 */
package com.cyvotor.android.activity.presenter

internal object GeoCheckInErrorHandler : (Throwable) -> Unit
{
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
