/*
 * Presenter whose only active behaviour is supplying the messages label from MyPreferences as the
 * action bar title; its read-only, API-error and child-creation overrides do nothing.
 */
package com.cyvotor.android.messaging_center

import android.os.Bundle

import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.base.view.BaseView
import com.cyvotor.android.helper.MyPreferences

/**
 * @suppress
 *
 */
class MessagingCenterPresenter(view : BaseView) : BasePresenter(view){

    var mView = view

    override fun getActionBarTitle(): String? {
        return MyPreferences.getMessagesLabel()
    }

    override fun onReadOnlyAccess() {

    }

    override fun onApiError(error: String) {

    }

    override fun onCreateChild(savedInstance: Bundle?) {

    }
}
