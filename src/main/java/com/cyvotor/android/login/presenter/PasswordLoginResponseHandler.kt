/*
 * Handles the password-login response. If the presenter has not run pre-login yet, it runs
 * pre-login first and hands the response on in the callback; otherwise it hands the response on
 * straight away.
 */
package com.cyvotor.android.login.presenter

import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.Login
import rx.functions.Action1

internal class PasswordLoginResponseHandler(private val presenter: LoginPresenter, private val password: String?): Action1<ApiResponse<Login>> {
    override fun call(response: ApiResponse<Login>) {
        // Pre-login has to run before the login response can be handled
        if (!presenter.calledPreLogin) {
            presenter.preLogin(false) { presenter.onPostPasswordLogin(response, password!!) }
        } else {
            presenter.onPostPasswordLogin(response, this.password!!)
        }
    }
}
