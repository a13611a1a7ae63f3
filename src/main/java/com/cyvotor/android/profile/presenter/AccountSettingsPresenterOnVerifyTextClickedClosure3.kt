package com.cyvotor.android.profile.presenter

internal object AccountSettingsPresenterOnVerifyTextClickedClosure3: (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
