package com.cyvotor.android.profile.presenter

internal object AccountSettingsPresenterPreProcessUserAccountClosure3: (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
