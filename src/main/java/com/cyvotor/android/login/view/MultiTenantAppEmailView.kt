/*
 * Declares an email screen that exposes a non-null email field and a progress-layout toggle.
 */
package com.cyvotor.android.login.view

import android.widget.EditText

import com.cyvotor.android.base.view.BaseView

/**
 * @suppress
 */
interface MultiTenantAppEmailView : BaseView{

    val emailEditTxt : EditText

    fun setShowProgressLayout(show : Boolean)
    //to show the progressBar

}
