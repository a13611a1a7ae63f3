/*
 * Handles a tap that cancels the app-icon dialog by closing the dialog, saving a dismissed flag,
 * storing the default launch icon resource and logging an analytics event.
 */
package com.cyvotor.android.home.presenter

import android.view.View
import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.library.R
import com.orhanobut.dialogplus.DialogPlus

internal class CancelAppIconDialogClickListener(private val dialog: DialogPlus) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
        // The flag is saved as the string "true", not as a boolean.
        MyPreferences.saveDismissIconDialog("true")
        MyPreferences.saveAppIconRes(R.drawable.launch_icon)
        FCApp.analyticsManager?.logEvent(EventDetails(EventName.CANCELLED_ICON_CHANGE_DIALOG))
    }
}
