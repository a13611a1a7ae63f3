package com.cyvotor.android.login.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.login.LoginType
import com.cyvotor.android.login.MultiTenantEmailActivity
import com.cyvotor.android.login.MultiTenantUsernameLoginAppActivity
import com.cyvotor.android.login.view.MultiTenantAppIntroView

import java.util.Timer
import java.util.TimerTask

/**
 * Presenter for multi-tenant login intro view
 */
class MultiTenantIntroPresenter(var mView: MultiTenantAppIntroView) : BasePresenter(mView) {

    var timer: Timer? = null
    var INTRO_REQUEST_CODE: Int = 2

    override fun onCreateChild(savedInstance: Bundle?) {
        setShowActionBar(false)
    }

    override fun getActionBarTitle(): String? {
        return null
    }

    override fun onReadOnlyAccess() {

    }

    override fun onApiError(error: String) {

    }

    /**
     * Start animating the magic hat periodically once the window has focus
     */
    fun onWindowFocusChanged() {
        if (timer == null) {
            timer = Timer()
            timer?.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    mView.baseActivity.runOnUiThread { animateMagicHat() }
                }
            }, 1000, 3000)
        }
    }

    /**
     * Stop timer if running
     */
    fun onStop() {
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
    }

    /**
     * Animate magic hat icon
     */
    fun animateMagicHat() {
        YoYo.with(Techniques.Tada).duration(1000).playOn(mView.magicHatIcon)
    }

    /**
     * Launch the username login activity
     * Multitenant only
     */
    fun onSignInManuallyLayout() {
        FCApp.analyticsManager?.logEvent(EventDetails(EventName.MANUAL_LOGGED_IN))
        val intent = Intent(mView.baseActivity, MultiTenantUsernameLoginAppActivity::class.java)
        intent.putExtra("loginType", LoginType.MULTI_TENANT_USERNAME.toString())
        mView.baseActivity.startActivityForResult(intent, INTRO_REQUEST_CODE)
    }

    /**
     * Launch the email input activity
     */
    fun onMagicLinkLayoutClicked() {
        FCApp.analyticsManager?.logEvent(EventDetails(EventName.CLICKED_MAGIC_LINK_LOGIN))
        val intent = Intent(mView.baseActivity, MultiTenantEmailActivity::class.java)
        intent.putExtra("loginType", LoginType.MULTI_TENANT_MAGIC_LINK.toString())
        mView.baseActivity.startActivityForResult(intent, INTRO_REQUEST_CODE)
    }

    /**
     * Finishes the activity with a successful result when a launched login activity succeeded
     *
     * @param requestCode   request code
     * @param resultCode    result code
     * @param data          intent
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == INTRO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mView.baseActivity.setResult(Activity.RESULT_OK)
            mView.baseActivity.finish()
        }
    }
}
