/*
 * Presenter for a screen that sends the user to an e-mail app. On a button click it asks the
 * package manager which apps can view a mailto URI and lists their labels in a dialog. Choosing
 * one launches that app and finishes the activity with RESULT_OK.
 */
package com.cyvotor.android.login.presenter

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.login.view.MultiTenantAppCheckEmailView

class MultiTenantCheckEmailPresenter(view: MultiTenantAppCheckEmailView) : BasePresenter(view) {

    /**
     * Typed reference to the same view given to BasePresenter; the click handler reaches the
     * activity and package manager through it.
     */
    var mView: MultiTenantAppCheckEmailView = view

    override fun onReadOnlyAccess() {
    }

    override fun onCreateChild(savedInstance: Bundle?) {
        setActionBarBackButtonColor(Color.WHITE)
        // The safe call means no event is logged when analyticsManager is null.
        FCApp.analyticsManager?.logEvent(EventDetails(EventName.MAGIC_LINK_OPEN_EMAIL_VIEW))
    }

    override fun getActionBarTitle(): String? {
        return null
    }

    fun onEmailButtonClicked() {
        try {
            // The two lists are filled in step, so index i of each refers to the same app; with
            // two apps, which = 1 selects the second package.
            val emailClientNames = ArrayList<String>()
            val emailClientPackageNames = ArrayList<String>()
            // Any mailto address works here; it is only used to find apps that handle e-mail
            val intent = Intent(Intent.ACTION_VIEW, Uri.fromParts("mailto", "user@mail.example", null))
            val pkgManager = mView.getBaseActivity().packageManager
            val packages = pkgManager.queryIntentActivities(intent, 0)
            // With no mailto handlers, no dialog is shown and the click has no visible effect.
            if (!packages.isEmpty()) {
                for (resolveInfo in packages) {
                    val packageName = resolveInfo.activityInfo.packageName
                    val appName = pkgManager.getApplicationLabel(pkgManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA))
                    emailClientPackageNames.add(packageName)
                    emailClientNames.add(appName.toString())
                }
                val builder = AlertDialog.Builder(mView.getBaseActivity())
                builder.setTitle("Select email client")
                builder.setItems(emailClientNames.toTypedArray()) { _, which ->
                    val launchIntent = pkgManager.getLaunchIntentForPackage(emailClientPackageNames[which]) ?: return@setItems
                    mView.getBaseActivity().startActivity(launchIntent)
                    // The result is set before finish so the calling activity receives RESULT_OK.
                    mView.getBaseActivity().setResult(Activity.RESULT_OK)
                    mView.getBaseActivity().finish()
                }
                val dialog = builder.create()
                dialog.show()
            }
        } catch (e: ActivityNotFoundException) {

        }
    }


    /**
     * API errors are ignored on this screen.
     */
    override fun onApiError(error: String) {
    }


}
