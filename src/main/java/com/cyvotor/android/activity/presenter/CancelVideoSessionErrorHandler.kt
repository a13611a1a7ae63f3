/*
 * Receives the error from a video-session cancellation as an RxJava Action1 callback.
 */
package com.cyvotor.android.activity.presenter

import rx.functions.Action1

internal object CancelVideoSessionErrorHandler : Action1<Throwable> {

    override fun call(throwable: Throwable?) {
        RuntimeException()
    }

}
