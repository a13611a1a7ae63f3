package com.cyvotor.android.login.presenter

// No-op callback used by LoginPresenter.onCreateChild
internal object NoOpPreLoginCallback: () -> Unit {
    /**
     * Runs nothing once pre-login completes, so no step follows it.
     */
    override fun invoke() {
    }
}
