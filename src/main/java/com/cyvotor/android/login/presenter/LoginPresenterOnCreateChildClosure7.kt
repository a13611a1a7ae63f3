package com.cyvotor.android.login.presenter

// No-op callback used by LoginPresenter.onCreateChild
internal object LoginPresenterOnCreateChildClosure7: () -> Unit {
    override fun invoke() {
    }
}
