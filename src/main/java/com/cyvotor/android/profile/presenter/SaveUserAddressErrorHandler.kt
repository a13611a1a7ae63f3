/*
 * Acts as a function that handles address-saving failures by printing their stack trace.
 */
package com.cyvotor.android.profile.presenter

internal object SaveUserAddressErrorHandler : (Throwable) -> Unit {

    override operator fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
