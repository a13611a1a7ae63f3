package com.cyvotor.android.base.view

import android.content.DialogInterface
import android.content.Intent

import com.cyvotor.android.base.BaseActivity

interface BaseView {

    fun showAlertDialogWithDismiss(title: String, message: String)

    fun showAlertDialogWithDismiss(title: String, message: String, listener: DialogInterface.OnClickListener)

    fun showAlertDialogWithTwoOptions(message: String, positiveText: String, negativeText : String,
                                      positivelistener : DialogInterface.OnClickListener, negativelistener : DialogInterface.OnClickListener)

    fun showAlertDialogWithTwoOptions(title: String?, message: String, positiveText: String, negativeText : String,
                                      positivelistener : DialogInterface.OnClickListener, negativelistener : DialogInterface.OnClickListener)

    fun setShowActionBar(show : Boolean)

    fun setEnableBackClick(enable : Boolean)

    fun onApiError(message: String)

    val baseActivity : BaseActivity

    fun navigateToActivity(intent: Intent)
}
