package com.cyvotor.android.push

import rx.functions.Action1

internal class PushNotificationHelperSamRxFunctionsAction1Closure0(private val function: (Any?) -> Any) : Action1<Any?> {

    override fun call(`object`: Any?) {
        function(`object`)
    }

}
