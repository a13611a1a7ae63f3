package com.cyvotor.android.profile.presenter

internal object UserAddressPresenterSaveUserAddressClosure3 : (Throwable) -> Unit {

    override operator fun invoke(t: Throwable) {
        t.printStackTrace()
    }
}
