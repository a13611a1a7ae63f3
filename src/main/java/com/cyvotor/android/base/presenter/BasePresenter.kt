/*
 * Sets up the shared screen state for an activity-backed presenter. onCreate takes the saved
 * bundle, or else the launching intent's extras, and decodes an optional "push" JSON string into a
 * PushNotification. It then binds the toolbar views, tints them with the theme color and applies
 * the subclass title. Next it checks the login state. If no user is logged in and the screen is
 * not part of the login flow, it starts login and marks the notification as not handled; otherwise
 * it hands the notification over once. Only then do the subclass hooks onCreateChild and
 * onReadOnlyAccess run. Every toolbar setter depends on onCreate having run first.
 */
package com.cyvotor.android.base.presenter

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import butterknife.ButterKnife

import com.cyvotor.android.api.model.PushNotification
import com.cyvotor.android.base.view.BaseView
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.helper.UserHelper
import com.cyvotor.android.library.R
import com.cyvotor.android.login.ForgotPasswordActivity
import com.cyvotor.android.login.MultiTenantCheckEmailActivity
import com.cyvotor.android.login.MultiTenantEmailActivity
import com.cyvotor.android.login.MultiTenantForgotPasswordActivity
import com.cyvotor.android.login.MultiTenantIntroActivity
import com.cyvotor.android.login.MultiTenantMultipleCommunitiesActivity
import com.cyvotor.android.login.MultiTenantPasswordLoginAppActivity
import com.cyvotor.android.login.MultiTenantUsernameLoginAppActivity
import com.cyvotor.android.login.SingleTenantLoginActivity
import com.cyvotor.android.push.PushNotificationHelper
import com.google.gson.GsonBuilder

abstract class BasePresenter(view : BaseView){
    // setup action bar
    lateinit var toolbar : Toolbar
    /**
     * These lateinit views are assigned only in onCreate, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var titleTextView : TextView
    lateinit var rightTextView : TextView
    lateinit var rightImage : ImageView

    /**
     * Refreshed from preferences only when onCreate goes on to the child setup.
     */
    var isReadOnly = false

    /**
     * Stays null unless the state bundle carried a "push" string.
     */
    private var pushNotification : PushNotification? = null
    val BASE_TAG = "BasePresenter"
    /**
     * Holds either the restored bundle or the intent extras, and onReconnected reuses it.
     */
    var savedInstance : Bundle? = null

    abstract fun onApiError(error: String)

    private var mBaseView : BaseView = view

    /**
     * Returns true when the screen goes on to set itself up, and false when checkIfUserIsLogged
     * has redirected to login.
     */
    open fun onCreate(savedInstance: Bundle?) : Boolean{
        Logger.i(BASE_TAG, "onCreate")
        this.savedInstance = savedInstance
        // Falling back to intent extras lets values passed at launch be read the same way as
        // restored state.
        if(this.savedInstance == null)  {
            val intent = mBaseView.getBaseActivity().intent
            this.savedInstance = intent.extras
        }

        if(this.savedInstance != null)  {
            // Null when the key is absent, in which case no decoding is attempted.
            val pushNotificationString = this.savedInstance!!.getString("push")
            if(pushNotificationString != null) {
                pushNotification =
                        GsonBuilder().create().fromJson(pushNotificationString, PushNotification::class.java)
            }
        }

        // The layout must contain all four ids, because each non-null cast throws if the view is
        // missing.
        toolbar = ButterKnife.findById<View>(mBaseView.getBaseActivity(), R.id.toolbar) as Toolbar
        titleTextView = ButterKnife.findById<View>(mBaseView.getBaseActivity(), R.id.toolbarTitleText) as TextView
        rightTextView = ButterKnife.findById<View>(mBaseView.getBaseActivity(), R.id.toolbarRightText) as TextView
        rightImage = ButterKnife.findById<View>(mBaseView.getBaseActivity(), R.id.toolbarRightImage) as ImageView
        // The support action bar exists only after this call, so the display options below must
        // follow it.
        mBaseView.getBaseActivity().setSupportActionBar(toolbar);
        mBaseView.getBaseActivity().supportActionBar?.setDisplayHomeAsUpEnabled(true);
        mBaseView.getBaseActivity().supportActionBar?.setDisplayShowTitleEnabled(false)

        // Color.parseColor throws IllegalArgumentException if the stored theme color string cannot
        // be parsed.
        setActionBarBackButtonColor(Color.parseColor(MyPreferences.getThemeColor()))
        setActionBarTitleColor(Color.parseColor(MyPreferences.getThemeColor()));
        val title = getActionBarTitle()
        // A null title leaves the layout's existing title text unchanged.
        if(title != null) {
            setActionBarTitle(title)
        }

        val isLogged = checkIfUserIsLogged()

        // The child setup and the read-only hook run only when no login redirect happened.
        if(!isLogged) {
            onCreateChild(this.savedInstance)
            isReadOnly = MyPreferences.getReadOnly()
            if(isReadOnly) {
                onReadOnlyAccess()
            }
            return true
        }

        return false
    }

    abstract fun onCreateChild(savedInstance : Bundle?)
    abstract fun onReadOnlyAccess()

    /**
     * True for the nine login-flow activities, which may show without a logged-in user.
     */
    private fun isLoginScreen() : Boolean {
        return mBaseView.getBaseActivity() is MultiTenantIntroActivity ||
                mBaseView.getBaseActivity() is MultiTenantEmailActivity ||
                mBaseView.getBaseActivity() is MultiTenantCheckEmailActivity ||
                mBaseView.getBaseActivity() is MultiTenantPasswordLoginAppActivity ||
                mBaseView.getBaseActivity() is MultiTenantForgotPasswordActivity ||
                mBaseView.getBaseActivity() is MultiTenantUsernameLoginAppActivity ||
                mBaseView.getBaseActivity() is MultiTenantMultipleCommunitiesActivity ||
                mBaseView.getBaseActivity() is ForgotPasswordActivity ||
                mBaseView.getBaseActivity() is SingleTenantLoginActivity
    }

    private fun checkIfUserIsLogged() : Boolean {
        Logger.i(BASE_TAG, "checkIfUserIsLogged " + pushNotification)
        // For a logged-out user on a non-login screen this starts login, flags any notification as
        // not handled and returns true. A logged-out user on a login screen falls through to the
        // else branch.
        if(!UserHelper.isUserLoggedIn() && !isLoginScreen()) {
            mBaseView.getBaseActivity().login()
            if (pushNotification != null) {
                PushNotificationHelper.didNotHandleNotification(pushNotification!!)
            }

            return true
        } else {
            // Once isNotificationHandled reports true, later screens no longer hand the
            // notification on.
            if (pushNotification != null && !PushNotificationHelper.isNotificationHandled()) {
                PushNotificationHelper.handledNotification(mBaseView.getBaseActivity(), pushNotification!!)
            }
        }
        return false
    }

    fun setActionBarBackButtonColor( color : Int) {
        // Recolors the AppCompat back arrow; SRC_ATOP keeps the arrow's shape and replaces its
        // color.
        val upArrow = ContextCompat.getDrawable(mBaseView.getBaseActivity(),R.drawable.abc_ic_ab_back_material);
        if (upArrow != null) {
            upArrow.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            val supportActionBar = mBaseView.getBaseActivity().supportActionBar;
            supportActionBar?.setHomeAsUpIndicator(upArrow);
        }
    }

    /**
     * Hides the bound toolbar so later color changes go to the given one. It does not call
     * setSupportActionBar again.
     */
    fun setupActionBar(toolbar: Toolbar) {
        this.toolbar.visibility = View.GONE
        this.toolbar = toolbar
    }

    /**
     * Later title setters target this view, but the theme color set in onCreate is not reapplied
     * to it.
     */
    fun setupActionBarTitleText(titleTextView: TextView) {
        this.titleTextView = titleTextView
    }

    fun setRightActionBarTitle(title: String) {
        this.rightTextView.text = title
    }

    fun setShowRightActionBarTitle(show: Boolean) {
        rightTextView.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * The title and the right-hand text always share one color here.
     */
    fun setActionBarTitleColor(color: Int) {
        titleTextView.setTextColor(color)
        rightTextView.setTextColor(color)
    }

    fun setRightActionBarTitleOnClickListener(listener: View.OnClickListener) {
        rightTextView.setOnClickListener(listener)
    }

    fun setEnableRightActionBarButton(enable: Boolean) {
        rightTextView.isEnabled = enable
    }

    fun setRightActionBarAlpha(alpha: Float) {
        rightTextView.alpha = alpha
    }

    fun setActionBarTitle(title: String) {
        titleTextView.text = title
    }

    fun setActionBarColor(color: Int) {
        toolbar.setBackgroundColor(color)
    }

    fun setShowActionBar(show: Boolean) {
        mBaseView.getBaseActivity().setShowActionBar(show)
    }

    fun setShowActionBarBackButton(show: Boolean) {
        mBaseView.getBaseActivity().supportActionBar?.setDisplayHomeAsUpEnabled(show)
    }

    /**
     * Reruns only the child setup with the stored bundle, skipping the login check and the toolbar
     * binding.
     */
    fun onReconnected() {
        onCreateChild(savedInstance)
    }
    abstract fun getActionBarTitle(): String?
    fun onBackClicked() {
        mBaseView.getBaseActivity().onBackPressed()
    }
}
