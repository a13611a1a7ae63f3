/*
 * Shows the account settings and edit profile form as a passive view of AccountSettingsPresenter.
 * Clicks are forwarded unchanged, and the presenter drives the form through the visibility
 * properties, the field getters and the setters at the end. Each lateinit view must be assigned
 * before the presenter touches it, because reading one earlier throws
 * UninitializedPropertyAccessException. Three views, promptUploadText, profileImageView and
 * phoneNumber, are instead looked up by id on every read and may be null.
 */
package com.cyvotor.android.profile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.view.View
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import com.cyvotor.android.FCApp
import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.presenter.AccountSettingsPresenter
import com.cyvotor.android.profile.view.AccountSettingsView

import me.philio.pinentry.PinEntryView

import net.rimoto.intlphoneinput.IntlPhoneInput

/**
 * Account settings / edit profile screen (opened from the profile tab).
 * The views are bound by the committed AccountSettingsActivity_ViewBinding.
 */
class AccountSettingsActivity : BaseActivity(), AccountSettingsView {

    val TAG = "AccountSettingsActivity"

    lateinit var dateOfBirthEditText: EditText
    lateinit var genderSpinner: Spinner
    lateinit var genderText: TextView
    lateinit var spinnerBottomLine: View
    lateinit var phoneNumberLayout: RelativeLayout
    lateinit var phoneNumberTitle: TextView
    lateinit var termsCheckBox: CheckBox
    lateinit var termsLayout: RelativeLayout
    lateinit var termsTitleText: TextView
    lateinit var firstNameEditText: EditText
    lateinit var lastNameEditText: EditText
    lateinit var emailAddressEditText: EditText
    lateinit var usernameEditText: EditText
    lateinit var progressLayout: RelativeLayout
    lateinit var viewTermsText: TextView
    lateinit var acceptTermsText: TextView
    lateinit var birthdayInputLayout: TextInputLayout
    lateinit var verifyText: TextView
    lateinit var pinEntry: PinEntryView
    lateinit var pinEntryLayout: LinearLayout
    lateinit var editProfileQuestionsLayout: RelativeLayout

    val mPresenter: AccountSettingsPresenter = AccountSettingsPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(TAG, "onCreate()")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_settings_activity)
        // Runs after setContentView so the presenter sees the inflated layout; the lateinit views
        // must already be bound by this point.
        mPresenter.onCreate(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mPresenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun getPresenter(): BasePresenter? = mPresenter

    /*===========================================================
     *               CLICKS (wired by the binding)
     * ===========================================================*/

    fun onDateOfBirthEditTextClicked(view: View) {
        mPresenter.onDateOfBirthEditTextClicked()
    }

    /**
     * Takes the new checked state rather than a View, and passes that boolean straight through to
     * the presenter.
     */
    fun onTermsCheckBoxChecked(checked: Boolean) {
        mPresenter.onTermsCheckBoxChecked(checked)
    }

    fun onViewTermsClicked(view: View) {
        mPresenter.onViewTermsClicked()
    }

    fun onVerifyTextClicked(view: View) {
        mPresenter.onVerifyTextClicked()
    }

    // Bound to editProfileQuestionsLayout: opens the profile questions
    fun onSaveClicked(view: View) {
        mPresenter.onEditProfileQuestions()
    }

    fun onProfileImageClicked(view: View) {
        mPresenter.onProfileImageClicked()
    }

    /*===========================================================
     *               VIEW
     * ===========================================================*/

    override var showGender: Boolean
        get() = genderSpinner.visibility == View.VISIBLE
        set(show) {
            // One visibility value is applied to the title, the spinner and its underline so they
            // show and hide together. The getter reads only the spinner.
            val visibility = if (show) View.VISIBLE else View.GONE
            genderText.visibility = visibility
            genderSpinner.visibility = visibility
            spinnerBottomLine.visibility = visibility
        }

    override var showTermsCheckbox: Boolean
        get() = termsCheckBox.visibility == View.VISIBLE
        set(show) {
            // Hidden views use GONE rather than INVISIBLE, so they take no layout space; the same
            // holds for each show property here.
            termsCheckBox.visibility = if (show) View.VISIBLE else View.GONE
        }

    override fun setShowDatePicker(showDatePicker: Boolean) {
        // Switches only the edit text; birthdayInputLayout has its own switch in showBirthday.
        dateOfBirthEditText.visibility = if (showDatePicker) View.VISIBLE else View.GONE
    }

    override var showAgreeToTerms: Boolean
        get() = termsLayout.visibility == View.VISIBLE
        set(show) {
            // Switches the whole terms layout, separately from showTermsCheckbox, which switches
            // only termsCheckBox.
            termsLayout.visibility = if (show) View.VISIBLE else View.GONE
        }

    override var showProgressLayout: Boolean
        get() = progressLayout.visibility == View.VISIBLE
        set(show) {
            // The getter reports the current visibility rather than a stored flag, so it always
            // matches what is on screen.
            progressLayout.visibility = if (show) View.VISIBLE else View.GONE
        }

    override var showEditProfileQuestions: Boolean
        get() = editProfileQuestionsLayout.visibility == View.VISIBLE
        set(show) {
            editProfileQuestionsLayout.visibility = if (show) View.VISIBLE else View.GONE
        }

    override var showBirthday: Boolean
        get() = birthdayInputLayout.visibility == View.VISIBLE
        set(show) {
            birthdayInputLayout.visibility = if (show) View.VISIBLE else View.GONE
        }

    override var showPinLayout: Boolean
        get() = pinEntryLayout.visibility == View.VISIBLE
        set(show) {
            pinEntryLayout.visibility = if (show) View.VISIBLE else View.GONE
        }

    override var showPhoneNumber: Boolean
        get() = phoneNumberLayout.visibility == View.VISIBLE
        set(show) {
            phoneNumberLayout.visibility = if (show) View.VISIBLE else View.GONE
        }

    /**
     * These getters hand out the views themselves, so the presenter reads and writes their
     * contents directly.
     */
    override val firstName: EditText
        get() = firstNameEditText

    override val lastName: EditText
        get() = lastNameEditText

    override val emailAddress: EditText
        get() = emailAddressEditText

    override val username: EditText
        get() = usernameEditText

    override val dateOfBirth: EditText
        get() = dateOfBirthEditText

    override val gender: Spinner
        get() = genderSpinner

    override val termsCheckbox: CheckBox
        get() = termsCheckBox

    override val birthdayTextInputLayout: TextInputLayout
        get() = birthdayInputLayout

    /**
     * Looked up on every read instead of being held in a field; it is null if the layout has no
     * view with this id.
     */
    override val promptUploadText: TextView?
        get() = findViewById(R.id.promptUploadText)

    override val viewTermsLabel: TextView
        get() = viewTermsText

    override val iAcceptTermsText: TextView
        get() = acceptTermsText

    override val genderTextTitle: TextView
        get() = genderText

    override val phoneTitleText: TextView
        get() = phoneNumberTitle

    override val verifyTextView: TextView
        get() = verifyText

    /**
     * Like promptUploadText, this is found by id each time, and both setImageProfile overloads do
     * nothing when it is null.
     */
    override val profileImageView: ImageView?
        get() = findViewById(R.id.profileImageView)

    override val smsPinEntry: PinEntryView
        get() = pinEntry

    /**
     * Nullable lookup by id, so callers must handle a missing view.
     */
    override val phoneNumber: IntlPhoneInput?
        get() = findViewById(R.id.phoneNumber)

    override fun setTermsLabel(terms: String) {
        termsTitleText.text = terms
    }

    override fun setSpinnerAdapter(adapter: ArrayAdapter<String>) {
        // The presenter supplies the gender choices; setting an adapter replaces any earlier list.
        genderSpinner.adapter = adapter
    }

    override fun setImageProfile(imageUri: Uri) {
        // Overload for a Uri, loaded into the profile image through FCApp.imageHelper.
        profileImageView?.let { FCApp.imageHelper.loadImage(imageUri, it) }
    }

    override fun setImageProfile(userAvatarUrl: String) {
        // Overload for an avatar URL; the two boolean flags pass unchanged to loadRedirectedImage,
        // which defines their meaning.
        profileImageView?.let { FCApp.imageHelper.loadRedirectedImage(userAvatarUrl, it, true, false) }
    }

    override fun updateDateText(dateToUpdate: String) {
        // Sets the shown text only; the date is not parsed or checked here.
        dateOfBirthEditText.setText(dateToUpdate)
    }
}
