package com.cyvotor.android.base

import io.reactivex.functions.Consumer

internal class BaseActivitySamIoReactivexFunctionsConsumerClosure0(private val function: (Any) -> Unit) : Consumer<Any> {

    override fun accept(t: Any) {
        this.function(t)
    }
}
