package com.cyvotor.android.home.presenter

internal object HomePresenterProcessAlertsClosure3: Function1<Throwable, Unit> {
    override fun invoke(p1: Throwable) {
        p1.printStackTrace()
    }
}
