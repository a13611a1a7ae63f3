/*
 * Runs a GPDR consent screen. It accepts the terms through the API, closes the host activity,
 * opens a privacy page and handles back navigation. Back presses go to the embedded web fragment
 * first.
 */
package com.cyvotor.android.web.presenter

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle

import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.ConfigHelper
import com.cyvotor.android.helper.WebViewHelper
import com.cyvotor.android.library.R
import com.cyvotor.android.web.WebViewFragment
import com.cyvotor.android.web.view.GPDRWebContainerView

class GPDRWebContainerPresenter(view: GPDRWebContainerView) : BasePresenter(view) {

  override fun getActionBarTitle(): String? {
    return null
  }
  var mView: GPDRWebContainerView

  init {
    this.mView = view
  }

  override fun onCreateChild(savedInstance: Bundle?) {

  }

  override fun onApiError(error: String) {

  }

  override fun onReadOnlyAccess() {

  }

  fun onAcceptGPDR() {
    // Only a successful response finishes the activity; on error the stack trace is printed and
    // the screen stays open.
    FuelCycleApi.run { FuelCycleApi.endpoints.acceptGPDR() }
      .subscribe({
        finishGPDRActivity()
      }, Throwable::printStackTrace)
  }

  fun finishGPDRActivity() {
    // The result is set before finish so the calling activity receives RESULT_OK.
    mView.baseActivity.setResult(Activity.RESULT_OK)
    mView.baseActivity.finish()
  }

  fun onMoreInfoClicked() {
    // The format has one placeholder, so the extra "privacy" argument is ignored and the URL
    // becomes the base URL plus /privacy.
    WebViewHelper.showWebsite(activity = mView.baseActivity, url = "%s/privacy".format(ConfigHelper.baseUrl, "privacy"))
  }

  fun onBackPressed() {
    // The dialog appears only when the web fragment reports that it did not handle the back press.
    if (!(mView.webViewFragment as WebViewFragment).onBackPressed())
      // The first listener finishes the activity, and the second only dismisses the dialog.
      mView.baseActivity.showAlertDialogWithTwoOptions(mView.baseActivity.getString(R.string.gpdr_alert), mView.baseActivity.getString(R.string.quit_app), mView.baseActivity.getString(R.string.gpdr_alert_negative_text), DialogInterface.OnClickListener { dialogInterface, i -> mView.baseActivity.finish() }, DialogInterface.OnClickListener { dialogInterface, i -> dialogInterface.dismiss() })
  }
}
