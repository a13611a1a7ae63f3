package com.cyvotor.android.home.presenter

import rx.functions.Action1

internal class HomePresenterSamRxFunctionsAction1Closure0(private val function: Function1<Any?, Unit>) : Action1<Any?> {
    override fun call(p0: Any?) {
        function(p0)
    }
}
