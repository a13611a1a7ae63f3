package com.cyvotor.android.base

internal object BaseActivityListenToNetworkChangesClosure3 : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
