package com.cyvotor.android.login

import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.OnClick

import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R
import com.cyvotor.android.login.presenter.LoginPresenter
import com.cyvotor.android.login.view.LoginView
import com.wang.avi.AVLoadingIndicatorView

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor

/**
 * Activity for the Login Screen. Contains
 * the views and logic for the Login screen.
 */
class SingleTenantLoginActivity : BaseActivity(), LoginView {

    /**
     * This screen has no separate login field, so callers always get null here.
     */
    override fun getLoginEditText(): EditText? {
        return null
    }

    override fun getPasswordIcon(): ImageView? {
        return null
    }

    /**
     * Deliberately does nothing; this layout has no password hint to update.
     */
    override fun setPasswordHintText(text: String) {
    }

    override fun getPasswordText(): EditText? {
        return null
    }

    /**
     * Logger TAG constant.
     */
    val TAG = "SingleTenantLoginActivity"

    /**
     * Relative layout view to be animated into view.
     */
    var animatedLayout: RelativeLayout? = null

    /**
     * Background image view to be animated out.
     */
    var backgroundImageView: ImageView? = null

    /**
     * View that dims the background.
     */
    var blackTransparentView: View? = null

    // Username edit text
    var usernameEditText: TextView? = null

    // Password edit text
    var passwordEditText: TextView? = null

    // Forgot password button
    var forgotPasswordText: TextView? = null

    // Progress bar shown over the background
    var progressBackground: ProgressBar? = null

    // Text view to redirect user to register
    var notMemberText: TextView? = null

    // Progress bar inside button
    var buttonProgressBar: AVLoadingIndicatorView? = null

    // Login button
    var loginButton: Button? = null

    // Presenter for MVP
    val mPresenter: LoginPresenter = LoginPresenter(this)

    fun onLoginClicked() {
        Logger.i(TAG, "onLoginClicked")
        // If a field is still null, Kotlin's toString on null yields the text "null", which is
        // what the presenter receives.
        mPresenter.onLoginClicked(usernameEditText?.text.toString(),
                passwordEditText?.text.toString())
    }

    fun onForgotPasswordClicked() {
        mPresenter.onForgotPasswordClicked()
    }

    fun notMemberText() {
        mPresenter.onNotAMemberClicked()
    }

    /**
     * Sets the content view, looks up the views
     * of the layout and hands over to the presenter.
     *
     * @param savedInstanceState bundle containing previous
     * data if the activity was already open and then
     * invalidated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(TAG, "onCreate")
        // The base activity must finish its onCreate before the layout is inflated.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_activity)

        // findViewById only finds these views after setContentView; before it, they resolve to
        // null.
        animatedLayout = findViewById(R.id.animatedLayout)
        backgroundImageView = findViewById(R.id.backgroundImageView)
        blackTransparentView = findViewById(R.id.blackTransparentView)
        passwordEditText = findViewById<EditText>(R.id.passwordEditText)
        usernameEditText = findViewById<EditText>(R.id.usernameEditText)
        loginButton = findViewById(R.id.loginButton)
        notMemberText = findViewById(R.id.notMemberText)
        forgotPasswordText = findViewById(R.id.forgotPasswordText)
        progressBackground = findViewById(R.id.progressBackground)
        buttonProgressBar = findViewById(R.id.buttonProgressBar)
        progressBackground = findViewById<View>(R.id.progressBackground) as ProgressBar
        // All views are assigned before the presenter starts, so any view method it calls finds
        // them set rather than null.
        mPresenter.onCreate(savedInstanceState)
    }

    /**
     * Method called on login start to animate out
     * the background screen and bring up the views.
     */
    override fun animateLogin() {
        // The views are looked up again here; these casts throw if an id is missing from the
        // layout or names another view type.
        animatedLayout = findViewById<View>(R.id.animatedLayout) as RelativeLayout
        backgroundImageView = findViewById<View>(R.id.backgroundImageView) as ImageView
        blackTransparentView = findViewById(R.id.blackTransparentView)
        // Animation for the view to appear (from bottom)
        val bottomUp = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom)
        animatedLayout?.startAnimation(bottomUp)
        // The layout is made visible together with the slide-in, so the animation plays where the
        // user can see it.
        animatedLayout?.visibility = View.VISIBLE

        // Zoom animation for the background image
        val aniZoom = AnimationUtils.loadAnimation(this, R.anim.zoom_out)
        backgroundImageView?.startAnimation(aniZoom)

        // Dimming view fades out
        val aniFade = AnimationUtils.loadAnimation(this, R.anim.fade_out)
        blackTransparentView?.startAnimation(aniFade)
    }

    /**
     * Method to change the colors of
     * different elements such as text and background
     * with a color received
     *
     * @param color color to set the elements to.
     */
    override fun setUIColor(color: Int) {
        // These are all no-ops before onCreate has assigned the views.
        forgotPasswordText?.textColor = color
        notMemberText?.textColor = color
        // Setting a background color replaces the button's background drawable with a plain color.
        loginButton?.backgroundColor = color
    }

    /**
     * Method to show/hide the background progress bar.
     *
     * @param show whether to show progress or not.
     */
    override fun setShowProgressBar(show: Boolean) {
        // GONE also frees the bar's space in the layout, unlike INVISIBLE.
        progressBackground?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Method to show/hide the "not a member" text.
     *
     * @param show whether to show the text or not.
     */
    override fun setShowNotMember(show: Boolean) {
        notMemberText?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * We provide the presenter to the ui.
     *
     * @return Presenter of this view.
     */
    override fun getPresenter(): BasePresenter? = mPresenter

    /**
     * Method to show/hide the loading view inside
     * the button.
     *
     * @param show whether to show the loading on the button.
     */
    override fun setShowButtonLoading(show: Boolean) {
        buttonProgressBar?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Method to set whether the button is clickable.
     *
     * @param enable whether to allow the user to click the button or not.
     */
    override fun setEnableButton(enable: Boolean) {
        // While disabled, the button ignores taps, so onLoginClicked is not triggered.
        loginButton?.isEnabled = enable
    }
}
