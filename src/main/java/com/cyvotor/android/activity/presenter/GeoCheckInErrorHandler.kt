package com.cyvotor.android.activity.presenter

internal object GeoCheckInErrorHandler : (Throwable) -> Unit
{
    override fun invoke(p1: Throwable) {
        p1.printStackTrace()
    }
}
