/*
 * Drives the login screen through several modes: single-tenant password login, multi-tenant
 * username lookup, password entry for a chosen community, and magic-link email. onCreateChild
 * restores username and loginType from the bundle, styles the action bar, and wires both the
 * "next" title and the keyboard NEXT action to preLoginCommunities, onLoginClicked or
 * sendAuthEmail depending on loginType. A community lookup either picks the single community
 * through postLoginCommunities, which stores its id, API URL and logo URL and refreshes the
 * endpoints, or opens the multiple-communities screen. Child screens are started for a result, and
 * onActivityResult finishes this screen when they return RESULT_OK. The fields username,
 * loginType, preLogin and isSendingEmail are shared state, written by one callback and read by
 * later ones.
 */
package com.cyvotor.android.login.presenter

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast

import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.analytics.EventProperty
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.api.model.Author
import com.cyvotor.android.api.model.CommunitiesWrapper
import com.cyvotor.android.api.model.Community
import com.cyvotor.android.api.model.Login
import com.cyvotor.android.api.model.PreLogin
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.events.PostLoginCommunitiesEvent
import com.cyvotor.android.helper.APIStringsHelper
import com.cyvotor.android.helper.ConfigHelper
import com.cyvotor.android.helper.KeyboardHelper
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.helper.URLHelper
import com.cyvotor.android.helper.UserHelper
import com.cyvotor.android.helper.WebViewHelper
import com.cyvotor.android.home.HomeActivity
import com.cyvotor.android.library.R
import com.cyvotor.android.login.LoginType
import com.cyvotor.android.login.MultiTenantCheckEmailActivity
import com.cyvotor.android.login.MultiTenantForgotPasswordActivity
import com.cyvotor.android.login.MultiTenantMultipleCommunitiesActivity
import com.cyvotor.android.login.MultiTenantPasswordLoginAppActivity
import com.cyvotor.android.login.SingleTenantForgotPasswordActivity
import com.cyvotor.android.login.view.LoginView
import com.cyvotor.android.push.PushNotificationHelper
import com.google.gson.GsonBuilder

import java.util.ArrayList
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference

/**
 * The view is passed to BasePresenter and is also kept in mView, which every UI call here uses.
 */
class LoginPresenter(view: LoginView) : BasePresenter(view) {
    val TAG = "LoginPresenter"
    /**
     * Stays null until a preLogin request succeeds; readers go through safe calls, so linkColor,
     * for example, is null before that.
     */
    var preLogin: PreLogin? = null
    var mView: LoginView
    /**
     * Set to true only inside the success callback of preLogin.
     */
    var calledPreLogin = false
    /**
     * Null when the bundle has no loginType, which sends onCreateChild to its final branch: the
     * plain login UI with an early pre-login.
     */
    var loginType: LoginType? = null
    /**
     * Filled from the bundle or copied from the edit text before each lookup; sendAuthEmail
     * dereferences it with !!, so it must be set before that call.
     */
    var username: String? = null
    /**
     * True while an auth-email request is in flight; postLoginCommunities checks it so a second
     * email is not sent for the same attempt.
     */
    var isSendingEmail: Boolean = false

    init {
        mView = view
    }

    companion object {
        /**
         * Request code for the check-email and multiple-communities screens; onActivityResult
         * accepts it alongside MULTIPLE_COMMUNITIES_CODE.
         */
        var CHECK_EMAIL_CODE = 1076
            private set
    }

    override fun onCreateChild(savedInstance: Bundle?) {
        Logger.i(TAG, "onCreateChild")

        // With a null bundle, both username and loginType stay null.
        this.username = savedInstance?.getString("username")

        val loginTypeString = savedInstance?.getString("loginType")
        if (loginTypeString != null) {
            // valueOf needs the exact enum constant name and throws otherwise; the launchers in
            // this class write loginType.toString(), which for an enum is that name, so the value
            // round-trips.
            loginType = LoginType.valueOf(loginTypeString)
        }

        setActionBarColor(Color.BLACK)
        setShowActionBar(true)
        setActionBarBackButtonColor(Color.WHITE)
        setActionBarTitleColor(Color.WHITE)
        setShowRightActionBarTitle(true)

        val nextString = mView.baseActivity.getString(R.string.next)
        setRightActionBarTitle(nextString)
        setActionBarBackButtonColor(Color.WHITE)

        // A logged-in user never sees the form: goHome opens HomeActivity and finishes this
        // activity.
        if (UserHelper.isUserLoggedIn) {
            goHome()
        } else {
            if (loginType == LoginType.MULTI_TENANT_MAGIC_LINK) {
                // Prefills the field with the last email saved by sendAuthEmail or
                // preLoginCommunities.
                if (MyPreferences.getMultiTenantEmail() != null) {
                    mView.getLoginEditText()?.setText(MyPreferences.getMultiTenantEmail(), TextView.BufferType.EDITABLE)
                }

                setRightActionBarTitleOnClickListener(View.OnClickListener { _ ->
                    this.username = mView.getLoginEditText()?.text.toString()
                    sendAuthEmail(null)
                })

                mView.getLoginEditText()?.setOnEditorActionListener({ _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        this.username = mView.getLoginEditText()?.text.toString()
                        sendAuthEmail(null)
                        return@setOnEditorActionListener true
                    }
                    return@setOnEditorActionListener false
                })
            } else if (loginType == LoginType.MULTI_TENANT_PASSWORD_ONE_COMMUNITY || loginType == LoginType.MULTI_TENANT_PASSWORD_MULTIPLE_COMMUNITIES) {
                setRightActionBarTitleOnClickListener(View.OnClickListener { _ ->
                    onLoginClicked(this.username, this.mView.getLoginEditText()?.text.toString())
                })

                var string: String = mView.baseActivity.getString(R.string.enter_password_for_community)
                // Puts the saved community name into the format placeholder of the hint text.
                string = String.format(string, MyPreferences.getMultitenantCommunity())
                mView.setPasswordHintText(string)

                mView.getLoginEditText()?.setOnEditorActionListener({ _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        onLoginClicked(this.username, this.mView.getLoginEditText()?.text.toString())
                        return@setOnEditorActionListener true
                    }
                    return@setOnEditorActionListener false
                })
            } else if (loginType == LoginType.MULTI_TENANT_USERNAME) {
                if (MyPreferences.getMultiTenantEmail() != null) {
                    mView.getLoginEditText()?.setText(MyPreferences.getMultiTenantEmail(), TextView.BufferType.EDITABLE)
                }

                setRightActionBarTitleOnClickListener(View.OnClickListener { _ ->
                    preLoginCommunities()
                })

                mView.getLoginEditText()?.setOnEditorActionListener({ _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        preLoginCommunities()
                        return@setOnEditorActionListener true
                    }
                    return@setOnEditorActionListener false
                })
            } else if (loginType == LoginType.MULTI_TENANT_MAGIC_LINK_MULTIPLE_COMMUNITIES) {
                // nothing really to do here, but don't allow them to press next
                setEnableRightActionBarButton(false)
                // An empty title leaves nothing visible to tap, in addition to disabling the
                // button.
                setRightActionBarTitle("")
            } else {
                // Show the login UI
                setShowActionBar(false)

                // Do PRE LOGIN ahead of time
                preLogin(true, NoOpPreLoginCallback)
            }
        }
    }

    override fun getActionBarTitle(): String? {
        return null
    }

    /**
     * Locks the button, then fetches pre-login settings. On success it stores the response,
     * applies the settings and the theme color, and, when animateUI is set, shows the "not a
     * member" option according to isRecruitmentEnabled, unlocks the button and animates the form.
     * functionToCallAfter runs only on success. On failure it hides progress, animates if
     * requested, unlocks the button and shows a generic error toast.
     */
    internal fun preLogin(animateUI: Boolean, functionToCallAfter: () -> Unit) {
        setLoadingButton(true)

        FuelCycleApi.run({ FuelCycleApi.endpoints.preLogin() }).subscribe({
            calledPreLogin = true
            preLogin = it.data

            Logger.i(TAG, "preLogin: ${it.data?.loginSettings?.linkColor}")
            UserHelper.processPreLoginSettings(it.data!!)

            // Update UI color accordingly
            mView.setUIColor(Color.parseColor(MyPreferences.getThemeColor()))

            if (animateUI) {
                mView.setShowProgressBar(false)
                mView.setShowNotMember(preLogin?.loginSettings?.isRecruitmentEnabled!!)
                setLoadingButton(false)
                mView.animateLogin()
            }

            functionToCallAfter()
        }, {
            mView.setShowProgressBar(false)
            if (animateUI) {
                mView.animateLogin()
            }
            setLoadingButton(false)
            RuntimeException()
            Toast.makeText(mView.baseActivity,
                    mView.baseActivity.getString(R.string.application_error_msg),
                    Toast.LENGTH_LONG).show()
        })

        // This sits outside subscribe, so the view event is logged when the request starts,
        // whatever its result.
        FCApp.getAnalyticsManager()?.logEvent(EventDetails(EventName.LOGIN_VIEW))
    }

    /**
     * Keeps the enabled state and the spinner opposite each other: loading true disables the
     * button and shows its spinner.
     */
    private fun setLoadingButton(loading: Boolean) {
        mView.setEnableButton(!loading)
        mView.setShowButtonLoading(loading)
    }

    /**
     * Requires a non-null username on the user, because of the !!. The id is stored as text.
     */
    private fun saveUserCredentials(user: Author, password: String) {
        MyPreferences.saveUserName(user.username!!)
        MyPreferences.savePassword(password)
        MyPreferences.saveUserId(user.id.toString())
        FCApp.getAnalyticsManager()?.storeUserProfile(user)
        FCApp.getAnalyticsManager()?.logEvent(EventDetails(EventName.USER_LOGGED_IN))
    }

    /**
     * Setting RESULT_OK and finishing means the caller sees a successful login and Back does not
     * return to this screen.
     */
    private fun goHome() {
        Logger.i(TAG, "goHome")
        val intent = Intent(mView.baseActivity, HomeActivity::class.java)
        intent.putExtra("isComingFromLogin", true)
        mView.baseActivity.startActivity(intent)
        mView.baseActivity.setResult(Activity.RESULT_OK)
        mView.baseActivity.finish()
    }

    /**
     * Clears any community API URL stored earlier, since postLoginCommunities saves a new one once
     * a community is chosen. The keyboard is hidden before the progress bar is shown.
     */
    private fun preLoginCommunities() {
        MyPreferences.removeDynamicApiUrl()
        KeyboardHelper.hideSoftKeyboard(mView.baseActivity)
        mView.setShowProgressBar(true)

        FuelCycleApi.run({ FuelCycleApi.endpoints.getPreLoginCommunities(mView.getLoginEditText()?.text.toString()) })
                .subscribe({
                    // PASSWORDLESS_LOGIN_MULTIPLE_COMMUNITIES is handled as success and goes on to
                    // the community list. Any other error, such as "INVALID_NAME", shows a dialog
                    // with the readable text, and errorMessage must then be non-null.
                    if (it.error && !it.errorMessage.equals("PASSWORDLESS_LOGIN_MULTIPLE_COMMUNITIES")) {
                        mView.baseActivity.showAlertDialogWithDismiss(mView.baseActivity.getString(R.string.dialog_alert_title), APIStringsHelper.apiErrorToReadable(it.errorMessage!!))
                    } else {
                        // dismiss dialog
                        MyPreferences.saveDismissIconDialog("false")

                        this.username = mView.getLoginEditText()?.text.toString()

                        val communitiesList = it.data?.communities
                        // Exactly one community selects it directly, with a random id for the
                        // event. Any other count opens the chooser screen.
                        if (communitiesList != null && communitiesList.size == 1) {
                            // When this runs in username mode, loginType stays
                            // MULTI_TENANT_USERNAME, and postLoginCommunities later turns it into
                            // MULTI_TENANT_PASSWORD_MULTIPLE_COMMUNITIES.
                            if (loginType != LoginType.MULTI_TENANT_USERNAME) {
                                loginType = LoginType.MULTI_TENANT_PASSWORD_ONE_COMMUNITY
                            }
                            postLoginCommunities(PostLoginCommunitiesEvent(UUID.randomUUID().toString(), communitiesList[0].id!!, communitiesList[0].name!!))
                        } else {
                            // show multiple communities
                            showMultipleCommunities(mView.getLoginEditText()?.text.toString(), null, null, it.data?.communities!!, loginType!!)
                        }

                        // Saved after either branch, so the next visit in username or magic-link
                        // mode is prefilled.
                        MyPreferences.saveMultiTenantEmail(this.username)
                    }

                    // Reached on both the error and the success path, so the spinner hides in
                    // either case.
                    mView.setShowProgressBar(false)
                }, {
                    RuntimeException()
                    mView.setShowProgressBar(false)
                })
    }

    override fun onReadOnlyAccess() {

    }

    override fun onApiError(error: String) {

    }

    /**
     * Null and empty values are both rejected with the same dialog; for example ("a", "") returns
     * false and no request is sent.
     */
    private fun validateLogin(userName: String?, password: String?): Boolean {
        if (userName == null || password == null || userName.length == 0 || password.length == 0) {
            mView.showAlertDialogWithDismiss(mView
                    .baseActivity.getString(R.string.dialog_alert_title), this.mView.baseActivity.getString(R.string.username_password_must_be_filled))
            return false
        }

        return true
    }

    /**
     * Only RESULT_OK from the check-email, chooser or password screens closes this screen, passing
     * success to its own caller; a cancel leaves it open.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CHECK_EMAIL_CODE || requestCode == MultiTenantMultipleCommunitiesPresenter.MULTIPLE_COMMUNITIES_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                mView.baseActivity.setResult(Activity.RESULT_OK)
                mView.baseActivity.finish()
            }
        }
    }

    /**
     * The order matters: the community name, id, API URL and logo URL are saved before
     * updateFuelCycleEndpoints, so the following password screen or auth email uses that
     * community's endpoints.
     */
    fun postLoginCommunities(event: PostLoginCommunitiesEvent) {
        Logger.i(TAG, "postLoginCommunities: id: ${event.id}, name: ${event.name}")

        MyPreferences.saveMultitenantCommunity(event.name)
        MyPreferences.saveCommunityId(event.communityId.toString())

        var currentAPIUrl = ConfigHelper.getDynamicURLToken(event.communityId.toString())
        currentAPIUrl = URLHelper.convertCXXApiUrlToALegitUrl(currentAPIUrl)
        MyPreferences.saveDynamicApiUrl(currentAPIUrl)


        fetchLogo(event.communityId)
        FuelCycleApi.updateFuelCycleEndpoints()

        // Password and username modes open the password screen, with username mode first turned
        // into MULTI_TENANT_PASSWORD_MULTIPLE_COMMUNITIES. Every other mode sends the magic-link
        // email for this community, unless one is already in flight.
        if (loginType == LoginType.MULTI_TENANT_PASSWORD_ONE_COMMUNITY || loginType == LoginType.MULTI_TENANT_PASSWORD_MULTIPLE_COMMUNITIES || loginType == LoginType.MULTI_TENANT_USERNAME) {
            if (loginType == LoginType.MULTI_TENANT_USERNAME) {
                loginType = LoginType.MULTI_TENANT_PASSWORD_MULTIPLE_COMMUNITIES
            }
            launchMultiTenantPasswordActivity(loginType!!)
        } else {
            if (!isSendingEmail) {
                sendAuthEmail(event.communityId)
            }
        }

        // Super properties are refreshed last so they can reflect the community values just saved.
        FCApp.getAnalyticsManager()?.setSuperProperties(EventProperty.getSuperProperties())
    }

    /**
     * The "username" and "loginType" extras use the same keys that onCreateChild reads from its
     * bundle.
     */
    fun launchMultiTenantPasswordActivity(loginType: LoginType) {
        val intent = Intent(mView.baseActivity, MultiTenantPasswordLoginAppActivity::class.java)
        intent.putExtra("username", username)
        intent.putExtra("loginType", loginType.toString())
        mView.baseActivity.startActivityForResult(intent, MultiTenantMultipleCommunitiesPresenter.MULTIPLE_COMMUNITIES_CODE)
    }

    /**
     * Raises isSendingEmail and shows progress, then sends the device id, the email and the
     * optional community id. Both callbacks clear the flag; on success the email is saved and the
     * response goes to onPostLoginMagicLink, and on failure only the spinner is hidden.
     */
    private fun sendAuthEmail(communityId: Int?) {
        isSendingEmail = true
        mView.setShowProgressBar(true)

        val deviceId = FCApp.getDeviceId()
        val email = username!!

        val request = LoginPresenterSendAuthEmailClosure(AtomicReference(deviceId), AtomicReference(email), communityId)

        FuelCycleApi.run(request).subscribe({
            MyPreferences.saveMultiTenantEmail(username)
            onPostLoginMagicLink(it, deviceId!!, email)

            isSendingEmail = false
        }, {
            RuntimeException()
            mView.setShowProgressBar(false)
            isSendingEmail = false
        })
    }

    /**
     * Acts only in the two magic-link modes; in any other mode it changes nothing, and this is
     * also the only place where the success path hides the progress bar.
     */
    private fun onPostLoginMagicLink(response: ApiResponse<CommunitiesWrapper>, deviceId: String, email: String) {
        if (loginType != null && (loginType == LoginType.MULTI_TENANT_MAGIC_LINK || loginType == LoginType.MULTI_TENANT_MAGIC_LINK_MULTIPLE_COMMUNITIES)) {
            if (response.error && !response.errorMessage.equals("PASSWORDLESS_LOGIN_MULTIPLE_COMMUNITIES")) {
                mView.baseActivity.showAlertDialogWithDismiss(mView.baseActivity.getString(R.string.dialog_alert_title), APIStringsHelper.apiErrorToReadable(response.errorMessage!!))
            } else {
                MyPreferences.saveDismissIconDialog("false")
                MyPreferences.saveUserName(email)

                // The cases are: an accepted error or non-null data checks the community count,
                // where exactly one opens check-email and any other count opens the chooser with
                // the device id and email; no error with null data goes straight to check-email.
                if (response.error || response.data != null) {
                    val communitiesList = response.data?.communities
                    if (communitiesList != null && communitiesList.size == 1) {
                        goToCheckEmailActivity()
                    } else {
                        // show multiple communities
                        showMultipleCommunities(null, deviceId, email, communitiesList!!, LoginType.MULTI_TENANT_MAGIC_LINK_MULTIPLE_COMMUNITIES)
                    }
                } else {
                    goToCheckEmailActivity()
                }
            }

            mView.setShowProgressBar(false)
        }
    }

    /**
     * The communities are passed as JSON. "username" is first set from the field and then replaced
     * by the parameter when that is non-null; otherwise "email" is added and "username" keeps the
     * field text. The chooser's result comes back under CHECK_EMAIL_CODE.
     */
    fun showMultipleCommunities(username: String?, deviceId: String?, email: String?, communities: ArrayList<Community>, loginType: LoginType) {
        val intent = Intent(mView.baseActivity, MultiTenantMultipleCommunitiesActivity::class.java)
        intent.putExtra("communities", GsonBuilder().create().toJson(communities).toString())
        intent.putExtra("username", mView.getLoginEditText()?.text.toString())
        intent.putExtra("loginType", loginType.toString())
        if (username != null) {
            intent.putExtra("username", username)
        } else {
            intent.putExtra("email", email)
        }
        intent.putExtra("deviceId", deviceId)
        mView.baseActivity.startActivityForResult(intent, CHECK_EMAIL_CODE)
    }

    /**
     * Started for a result so that its RESULT_OK also finishes this screen.
     */
    fun goToCheckEmailActivity() {
        val intent = Intent(mView.baseActivity, MultiTenantCheckEmailActivity::class.java)
        mView.baseActivity.startActivityForResult(intent, CHECK_EMAIL_CODE)
    }

    /**
     * Only builds and stores the logo URL for the community; nothing is downloaded here.
     */
    fun fetchLogo(commmunityId: Int) {
        val logoUrl = ConfigHelper.getDynamicLogoUrl(commmunityId.toString())

        MyPreferences.saveDynamicLogoUrl(logoUrl)
    }

    /**
     * Hides the keyboard and spinner. On success it saves the credentials, then goes home if the
     * pending notification is already handled or the user logged out from a notification;
     * otherwise PushNotificationHelper takes over navigation. On failure it maps a non-null
     * message through showError, or else shows a generic toast. The button is unlocked in every
     * case.
     */
    fun onPostPasswordLogin(login: ApiResponse<Login>, password: String) {
        KeyboardHelper.hideSoftKeyboard(mView.baseActivity)
        mView.setShowProgressBar(false)
        Logger.i(TAG, "onLoginClicked: ${login.data?.user?.firstName}")

        if (!login.error) {
            val user = login.data?.user
            saveUserCredentials(user!!, password)

            // Go straight home unless a pending notification still has to be handled
            if (PushNotificationHelper.isNotificationHandled() || MyPreferences.hasLoggedOutFromNotification()) {
                goHome()
                //go to home screen
            } else {
                PushNotificationHelper.handlePostLoginNotification(mView.baseActivity)
            }
        } else {
            if (login.errorMessage != null) {
                showError(login.errorMessage!!)
            } else {
                Toast.makeText(mView.baseActivity,
                        mView.baseActivity.getString(R.string.application_error_msg),
                        Toast.LENGTH_LONG).show()
            }
        }

        setLoadingButton(false)
    }

    /**
     * Matches substrings in order, and the first match wins: "X_INVALID_PASSWORD" gives the
     * invalid-password text, and an unknown message is shown unchanged.
     */
    fun showError(error: String) {
        when {
            error.contains("INVALID_NAME") -> {
                mView.onApiError(mView.baseActivity.resources.getString(R.string.invalid_username))
            }
            error.contains("INVALID_PASSWORD") -> {
                mView.onApiError(mView.baseActivity.resources.getString(R.string.invalid_password))
            }
            error.contains("ACCOUNT_DELETED") -> {
                mView.onApiError(mView.baseActivity.resources.getString(R.string.invalid_login))
            }
            else -> mView.onApiError(error)
        }
    }

    /**
     * The screen class depends on the multi-tenant setting. linkColor is null before preLogin has
     * loaded. The no-animation flag together with overridePendingTransition(0, 0) removes the
     * transition.
     */
    fun onForgotPasswordClicked() {
        val intent = Intent(mView.baseActivity, if (MyPreferences.isMultiTenant()) MultiTenantForgotPasswordActivity::class.java else SingleTenantForgotPasswordActivity::class.java)
        val linkColor = preLogin?.loginSettings?.linkColor
        intent.putExtra("linkColor", linkColor)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        mView.navigateToActivity(intent)
        mView.baseActivity.overridePendingTransition(0, 0)
    }

    /**
     * A recruitment link opens in the web view helper; otherwise the recruitment message is shown
     * in a dialog.
     */
    fun onNotAMemberClicked() {
        if (preLogin?.loginSettings?.recruitmentLink != null) {
            WebViewHelper.showWebsite(mView.baseActivity, preLogin?.loginSettings?.recruitmentLink!!)
        } else {
            mView.showAlertDialogWithDismiss(mView.baseActivity.resources.getString(R.string.dialog_alert_title), preLogin?.loginSettings?.recruitmentMessage!!)
        }
    }

    /**
     * The icon's tag holds the state: any tag other than "hide" masks the password and sets the
     * tag to "hide", while a null tag or "hide" reveals it and sets "show". After each swap of the
     * transformation, the cursor is moved to the end of the text.
     */
    fun toggleMaskPassword() {
        if (mView.getPasswordIcon()?.tag != null && mView.getPasswordIcon()?.tag.toString() != "hide") {
            mView.getPasswordIcon()?.setImageResource(R.drawable.icon_hide)
            mView.getPasswordIcon()?.tag = "hide"
            mView.getPasswordText()?.transformationMethod = PasswordTransformationMethod()
            mView.getPasswordText()?.setSelection(mView.getPasswordText()?.text?.length!!)
        } else {
            mView.getPasswordIcon()?.setImageResource(R.drawable.icon_show)
            mView.getPasswordIcon()?.tag = "show"
            mView.getPasswordText()?.transformationMethod = HideReturnsTransformationMethod()
            mView.getPasswordText()?.setSelection(mView.getPasswordText()?.text?.length!!)
        }
    }

    /**
     * Only runs after validation passes, then shows progress and locks the button. The password is
     * given to PasswordLoginResponseHandler, which handles success; on a request error only the
     * spinner and button are restored.
     */
    fun onLoginClicked(userName: String?, password: String?) {
        if (validateLogin(userName, password)) {
            mView.setShowProgressBar(true)
            setLoadingButton(true)

            FuelCycleApi.run(LoginPresenterOnLoginClickedClosure(userName, password))
                    .subscribe(PasswordLoginResponseHandler(this, password), {
                        mView.setShowProgressBar(false)
                        setLoadingButton(false)
                        RuntimeException()
                    })
        }
    }
}
