/*
 * Lets a presenter show or hide sections of an account form and reach its widgets directly,
 * without knowing the layout behind them. Each section's visibility is a Boolean property, except
 * the date picker, which has only a setter. Inputs are returned as the Android widgets themselves,
 * so callers read and write text through them. The setters at the end fill the gender spinner, the
 * terms label, the avatar and the date text.
 */
package com.cyvotor.android.profile.view

import android.net.Uri
import android.support.design.widget.TextInputLayout
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import com.cyvotor.android.base.view.BaseView

import me.philio.pinentry.PinEntryView

import net.rimoto.intlphoneinput.IntlPhoneInput

interface AccountSettingsView : BaseView {
    //Handle show/hide view methods
    var showGender: Boolean

    var showTermsCheckbox: Boolean

    fun setShowDatePicker(showDatePicker: Boolean)

    var showAgreeToTerms: Boolean

    var showProgressLayout: Boolean

    var showEditProfileQuestions: Boolean

    var showBirthday: Boolean

    var showPinLayout: Boolean

    var showPhoneNumber: Boolean

    //Getters
    val firstName: EditText

    val lastName: EditText

    val emailAddress: EditText

    val username: EditText

    val dateOfBirth: EditText

    val gender: Spinner

    val termsCheckbox: CheckBox

    val birthdayTextInputLayout: TextInputLayout

    val promptUploadText: TextView?

    val viewTermsLabel: TextView

    val iAcceptTermsText: TextView

    val genderTextTitle: TextView

    val phoneTitleText: TextView

    val verifyTextView: TextView

    val profileImageView: ImageView?

    val smsPinEntry: PinEntryView

    /**
     * Nullable, like promptUploadText and profileImageView, so callers must handle null before
     * reading the phone input.
     */
    val phoneNumber: IntlPhoneInput?

    //Setters
    fun setTermsLabel(terms: String)

    fun setSpinnerAdapter(adapter: ArrayAdapter<String>)

    fun setImageProfile(imageUri: Uri)

    fun setImageProfile(userAvatarUrl: String)

    fun updateDateText(dateToUpdate: String)
}
