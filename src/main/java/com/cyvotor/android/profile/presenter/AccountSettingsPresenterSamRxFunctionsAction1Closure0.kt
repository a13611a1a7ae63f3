package com.cyvotor.android.profile.presenter

import rx.functions.Action1

internal class AccountSettingsPresenterSamRxFunctionsAction1Closure0(private val function: (Any?) -> Any): Action1<Any?> {
    override fun call(p0: Any?) {
        function(p0)
    }
}
