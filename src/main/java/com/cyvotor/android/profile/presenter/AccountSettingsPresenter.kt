/*
 * Runs the account settings screen: it loads the account settings from the API, shows or hides
 * each field according to the returned flags, and fills in the user's current values. Three pieces
 * of state are shared across methods. accountSettings is set by the load and read by save, the
 * terms link and date formatting, so those need the load to have finished. bdCal holds the
 * birthdate and is shared by prefill, the date picker and save. imageUri is set by a crop result,
 * and save reads it to decide whether to upload an avatar. Saving posts a map of form fields, then
 * either uploads the avatar or finishes the activity with RESULT_OK.
 */
package com.cyvotor.android.profile.presenter

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast
import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.AccountSettingsBean
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.events.ProfileInfoUpdated
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.DateHelper
import com.cyvotor.android.helper.KeyboardHelper
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.helper.WebViewHelper
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.ProfileQuestionsActivity
import com.cyvotor.android.profile.view.AccountSettingsView
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicReference
import me.echodev.resizer.Resizer
import rx.functions.Action1

class AccountSettingsPresenter(view: AccountSettingsView) : BasePresenter(view) {

    /**
     * Null until the preProcessUserAccount response arrives; the methods that dereference it with
     * !! throw if they are called before then.
     */
    var accountSettings: AccountSettingsBean? = null
    /**
     * Set in onActivityResult to the resized crop file; when it is non-null, a successful save is
     * followed by an avatar upload instead of finishing right away.
     */
    var imageUri: Uri? = null
    var showEditProfileQuestions: Boolean? = null
    val TAG = "AccountSettingsPresenter"
    var mView: AccountSettingsView = view
    /**
     * Restored from the saved Bundle in onCreateChild and forced to false when there is no Bundle,
     * so the later !! uses in preProcessUserAccount see a value.
     */
    var isInEditProfileMode: Boolean? = false
    /**
     * The birthdate calendar works in UTC and starts at the current date; prefill replaces it with
     * the stored birthdate and the date picker replaces it with the picked date.
     */
    var timeZone = TimeZone.getTimeZone("UTC")
    var bdCal = Calendar.getInstance(timeZone)
    /**
     * Picker defaults only; onDateOfBirthEditTextClicked overwrites all three from bdCal before it
     * opens the dialog.
     */
    var bdYear: Int = 2000
    var bdMonth: Int = bdCal.get(Calendar.MONTH)
    var bdDay: Int = bdCal.get(Calendar.DATE)

    override fun onReadOnlyAccess() {

    }

    override fun onCreateChild(savedInstance: Bundle?) {
        var actionBarTitle = mView.getBaseActivity().getString(R.string.save)
        setRightActionBarTitle(actionBarTitle)
        // The save button is disabled before the request starts, so repeated taps do not send
        // duplicate saves; both save callbacks enable it again.
        setRightActionBarTitleOnClickListener(View.OnClickListener {
            setEnableRightActionBarButton(false)
            saveAccountSettings()
        })

        // With no Bundle the safe call yields null rather than false, which is why
        // isInEditProfileMode gets an explicit fallback below while showEditProfileQuestions can
        // stay null.
        isInEditProfileMode = savedInstance?.getBoolean("isInEditProfileMode", false)
        showEditProfileQuestions = savedInstance?.getBoolean("showEditProfileQuestions", false)

        if (isInEditProfileMode == null) {
            isInEditProfileMode = false
        }

        // The gender adapter is installed first so that the spinner positions 1 and 2 exist when
        // preFillUserAccountSettings selects one of them.
        setupGenderAdapter()
        preProcessUserAccount()
        mView.showPinLayout = false

        val tapToViewString = mView.getBaseActivity().getString(R.string.tap_to_view)

        underlineText(tapToViewString, mView.viewTermsLabel)

        val verifyWithSMSText = mView.getBaseActivity().getString(R.string.verify_with_sms)
        underlineText(verifyWithSMSText, mView.verifyTextView)

        FCApp.getAnalyticsManager()?.logEvent(EventDetails(EventName.EDIT_PROFILE_VIEW))

        // The questions entry is hidden only when the flag was explicitly saved as false; null
        // leaves the view's default.
        showEditProfileQuestions?.let {
            if (!it) {
                mView.showEditProfileQuestions = false
            }
        }
    }

    override fun getActionBarTitle(): String? {
        return mView.getBaseActivity().getString(R.string.account_settings_title)
    }

    /**
     * Takes the number from the phone input and removes every "+1" and "+0"; for example
     * "+15551234567" becomes "5551234567". It returns null when there is no input view or no
     * number.
     */
    private fun getMobileNumber(): String? {
        var telInputView = mView.phoneNumber
        var phoneNumber: String? = null
        telInputView?.let {
            it.number?.let {
                phoneNumber = it.toString().replace("+1", "").replace("+0", "")
            }
        }
        return phoneNumber
    }

    private fun uploadImageAvatar(file: File) {
        FuelCycleApi.run(AccountSettingsPresenterUploadImageAvatarClosure(file))
                .subscribe(AccountSettingsUploadAvatarHandler(this),
                        AccountSettingsUploadAvatarErrorHandler(this))
    }

    /**
     * Hides the progress overlay and reports RESULT_OK to the caller before closing the screen.
     */
    internal fun finishActivity(){
        mView.showProgressLayout = false
        mView.getBaseActivity().setResult(Activity.RESULT_OK)
        mView.getBaseActivity().finish()
    }

    fun onEditProfileQuestions() {
        var intent = Intent(mView.getBaseActivity(), ProfileQuestionsActivity::class.java)
        mView.getBaseActivity().startActivity(intent)
    }

    fun underlineText(text: String, textView: TextView) {
        val s = SpannableString(text)
        // The span covers the whole string, from index 0 to its length.
        s.setSpan(UnderlineSpan(), 0, s.length, 0)
        textView.text = s
    }

    fun onViewTermsClicked() {
        WebViewHelper.showEmbedView(mView.getBaseActivity(), accountSettings?.termsText)
    }

    /**
     * Each field is written only when the bean has a value, so missing data leaves the view's
     * defaults in place.
     */
    fun preFillUserAccountSettings(accountSettings: AccountSettingsBean) {
        if (accountSettings.isAvatarIncluded) {
            var avatar = accountSettings.user?.avatar
            if (avatar != null) {
                mView.setImageProfile(accountSettings.user!!.avatar!!)
            }
        }

        if (accountSettings.termsLabel != null) {
            mView.setTermsLabel(accountSettings.termsLabel!!)
        }

        if (accountSettings.user?.firstName != null) {
            mView.firstName.setText(accountSettings.user?.firstName)
        }

        if (accountSettings.user?.lastName != null) {
            mView.lastName.setText(accountSettings.user?.lastName)
        }

        if (accountSettings.user?.email != null) {
            mView.emailAddress.setText(accountSettings.user?.email)
        }

        if (accountSettings.user?.username != null) {
            mView.username.setText(accountSettings.user?.username)
        }

        if (accountSettings.isGenderRequired) {
            // A trailing asterisk marks the field as required; the phone title below follows the
            // same rule.
            val string = String.format("%s*", mView.getBaseActivity().getString(R.string.gender))
            mView.genderTextTitle.text = string
        }

        if (accountSettings.isMobileNumberRequired) {
            val string = String.format("%s*", mView.getBaseActivity().getString(R.string.phone_number))
            mView.phoneTitleText.text = string
        }


        // Fill in Date of Birth
        if (accountSettings.isAgeIncluded) {

            if (accountSettings.user?.birthDate != null) {
                // birthDate is in epoch milliseconds; without it bdCal keeps today's UTC date.
                accountSettings.user?.birthDate?.let { bdCal.time = Date(it) }
            }

            // Passing null when there is no stored birthdate still produces the hint but leaves
            // the formatted text null, so the field shows empty.
            val resultsPair = getFormattedBirthdateFromLong(if (accountSettings.user?.birthDate != null) bdCal.timeInMillis else null)
            var birthDateHintString = resultsPair?.first
            val birthdateStringFormatted = resultsPair?.second
            mView.dateOfBirth.setText(birthdateStringFormatted)
            if (accountSettings.isAgeRequired) {
                birthDateHintString += "*"
            }
            mView.birthdayTextInputLayout.hint = birthDateHintString
        }

        if (accountSettings.termsLabel != null) {
            underlineText(accountSettings.termsLabel.toString(), mView.viewTermsLabel)
        }

        // "MALE" in any case selects position 1 and any other non-null value selects position 2;
        // position 0 is left as the no-choice entry that save skips.
        if (accountSettings.user?.gender != null) {
            if (accountSettings.user?.gender.equals("MALE", true)) {
                mView.gender.setSelection(1)
            }
            else {
                mView.gender.setSelection(2)
            }
        }

        if (accountSettings.user?.mobileDigits != null) {
            // Setting the number on the phone widget can throw; the error is logged and the field
            // stays empty instead of breaking the prefill.
            try {
                mView.phoneNumber?.number = accountSettings.user?.mobileDigits
            }
            catch (e: Exception) {
                Logger.e(TAG, e)
            }
        }
    }

    /**
     * The four if blocks cover every combination of the birth month and birth day flags, so
     * exactly one sets the hint and formatter. Example: month included and day excluded uses the
     * no-day hint and formatter. A null input returns the hint with a null formatted string.
     * accountSettings must already be loaded.
     */
    fun getFormattedBirthdateFromLong(longBirthDate: Long?): Pair<String?, String?>? {

        var birthDateHintString: String? = null
        var birthdateStringFormatted: String? = null

        with(accountSettings!!) {
            if (isBirthMonthIncluded && isBirthDayIncluded) {
                birthDateHintString = mView.getBaseActivity().getString(R.string.date_of_birth)
                birthdateStringFormatted = longBirthDate?.let { DateHelper.getFormattedBirthDate(it) }
            }

            if (!isBirthMonthIncluded && isBirthDayIncluded) {
                birthDateHintString = mView.getBaseActivity().getString(R.string.date_of_birth_no_month)
                birthdateStringFormatted = longBirthDate?.let { DateHelper.getFormattedBirthDateWithoutMonth(it) }
            }

            if (isBirthMonthIncluded && !isBirthDayIncluded) {
                birthDateHintString = mView.getBaseActivity().getString(R.string.date_of_birth_no_day)
                // Only this combination also writes the hint to the layout directly.
                mView.birthdayTextInputLayout.hint = birthDateHintString
                birthdateStringFormatted = longBirthDate?.let { DateHelper.getFormattedBirthDateWithoutDay(it) }
            }

            if (!isBirthMonthIncluded && !isBirthDayIncluded) {
                birthDateHintString = mView.getBaseActivity().getString(R.string.date_of_birth_no_month_no_day)
                birthdateStringFormatted = longBirthDate?.let { DateHelper.getFormattedBirthDateWithoutMonthAndDay(it) }
            }
        }
        return Pair(birthDateHintString, birthdateStringFormatted)
    }

    fun onTermsCheckBoxChecked(enabled: Boolean) {
        setEnableRightActionBarButton(enabled)
        // A disabled save button is shown at half opacity.
        setRightActionBarAlpha(if (enabled) 1.0f else 0.5f)
    }

    fun preProcessUserAccount() {
        mView.showProgressLayout = true

        // Shows the progress overlay, fetches the settings and configures visibility in the
        // success callback; failures go to LoadUserAccountErrorHandler.
        FuelCycleApi.run(AccountSettingsPresenterPreProcessUserAccountClosure).subscribe(Action1<ApiResponse<AccountSettingsBean>> {
            with(mView) {
                // Stored before anything else in the callback because preFillUserAccountSettings
                // and getFormattedBirthdateFromLong read it through accountSettings!!.
                accountSettings = it.data

                if (it.data != null && it.data!!.isAvatarIncluded) {
                    profileImageView?.visibility = View.VISIBLE
                    promptUploadText?.visibility = View.VISIBLE
                }

                showGender = it.data?.isGenderIncluded!!

                showBirthday =  it.data!!.isAgeIncluded

                // When a mobile number is required the field is always shown; when it is optional,
                // it is shown only if the user already has digits on file.
                showPhoneNumber = if (!it.data?.isMobileNumberRequired!!) it.data?.user?.mobileDigits != null else true


                // The terms checkbox and the agreement text appear only in edit profile mode.
                showTermsCheckbox = if (isInEditProfileMode!!) {
                    it.data?.isAgreeToTermsAsCheckbox!!
                } else {
                    false
                }

                showAgreeToTerms = if (isInEditProfileMode!!) {
                    it.data?.isAgreeToTermsIncluded!!
                } else {
                    false
                }

                // When there are terms text and no checkbox, saving counts as agreement, so the
                // save button is enabled and the agreement sentence is shown. The early return
                // skips the shared prefill at the end so it does not run twice.
                if (isInEditProfileMode!! && it.data?.termsText != null && !accountSettings?.isAgreeToTermsAsCheckbox!!) {
                    onTermsCheckBoxChecked(true)
                    iAcceptTermsText.setText(mView.getBaseActivity().getString(R.string.by_saving_i_agree_to_terms_and_conditions))
                    showAgreeToTerms = true

                    preFillUserAccountSettings(it.data!!)
                    showProgressLayout = false

                    return@Action1
                }
                else if (isInEditProfileMode!! && it.data!!.isAgreeToTermsAsCheckbox!!){
                    onTermsCheckBoxChecked(false)
                    showAgreeToTerms = true
                }

                preFillUserAccountSettings(it.data!!)
                showProgressLayout = false
            }
        }, LoadUserAccountErrorHandler)
    }

    fun setupGenderAdapter() {
        var genderList = mView.getBaseActivity().resources.getStringArray(R.array.genders)
        var genderAdapter = ArrayAdapter<String>(mView.getBaseActivity(), android.R.layout.simple_spinner_dropdown_item, genderList)
        with(mView) {
            setSpinnerAdapter(genderAdapter)
        }
    }

    fun onDateOfBirthEditTextClicked() {
        // The listener writes the picked date into bdCal and shows it formatted according to the
        // month and day flags.
        val datePickerListener = DatePickerDialog.OnDateSetListener {
            _,
            year,
            monthOfYear,
            dayOfMonth ->

            bdYear = year
            bdDay = dayOfMonth
            val monthDiff = bdMonth - monthOfYear

            // saveAccountSettings reads bdCal, so the date that is sent is the last one picked
            // here.
            bdCal.set(Calendar.YEAR, year)
            bdCal.set(Calendar.MONTH, monthOfYear)
            bdCal.set(Calendar.DATE, dayOfMonth)

            val formattedDate = getFormattedBirthdateFromLong(bdCal.timeInMillis)?.second

            formattedDate?.let {
                mView.updateDateText(it)
            }
        }

        // The picker opens on bdCal's current value: the previous pick, else the stored birthdate,
        // else today in UTC.
        bdYear = bdCal.get(Calendar.YEAR)
        bdMonth = bdCal.get(Calendar.MONTH)
        bdDay = bdCal.get(Calendar.DAY_OF_MONTH)

        var datePickerDialog: DatePickerDialog = DatePickerDialog(mView.getBaseActivity(), datePickerListener, bdYear, bdMonth, bdDay)
        datePickerDialog.show()
    }

    fun saveAccountSettings() {
        mView.showProgressLayout = true

        // The request body holds the four text fields; gender, birthDate and the mobile fields are
        // added only when their conditions below hold.
        val param = HashMap<String, String>()

        param.put("firstName", mView.firstName.getText().toString())
        param.put("lastName", mView.lastName.getText().toString())
        param.put("username", mView.username.getText().toString())
        param.put("email", mView.emailAddress.getText().toString())

        // Position 0 counts as no choice and is not sent; otherwise the lowercased spinner text is
        // sent.
        if (accountSettings?.isGenderIncluded!! && mView.gender.selectedItemPosition != 0) {
            param.put("gender", mView.gender.selectedItem.toString().toLowerCase())
        }

        if (accountSettings?.isAgeIncluded!!) {
            val birthdate = mView.dateOfBirth.text.toString()

            // bdCal is sent only when the date field shows text, and always in the full birth date
            // format, whatever the month and day flags are.
            if(birthdate.isNotBlank())
            {
                val fullDate = DateHelper.getFormattedBirthDate(bdCal.timeInMillis)
                if (fullDate != null) {
                    param.put("birthDate", fullDate)
                }
            }
        }

        // The mobile fields are sent when a number is required or the user already had one; a null
        // from getMobileNumber skips the whole block.
        if (accountSettings?.isMobileNumberRequired!! || accountSettings?.user?.mobileDigits != null) {
            getMobileNumber()?.let {
                param.put("mobileDigits", it)
                var countryCode = mView.phoneNumber?.selectedCountry?.iso
                var countryCodeDigit: String? = null
                // A GB selection gives the country digit "0" and any other country gives "01";
                // with no selected country the !! throws.
                if (countryCode!!.equals("GB", true)) {
                    countryCodeDigit = "0"
                } else {
                    countryCodeDigit = "01"
                }
                param.put("mobileCountryCode", countryCodeDigit)
                // Sends the PIN the user typed from the verification SMS along with the number.
                param.put("mobileVerificationCode", mView.smsPinEntry.getText().toString())
                Logger.i(TAG, "mobileVerificationCode: <redacted>")
            }
        }

        FuelCycleApi.run(AccountSettingsPresenterSaveAccountSettingsClosure(AtomicReference<HashMap<String, String>?>(param))).subscribe(Action1<ApiResponse<AccountSettingsBean>> {
            Logger.i(TAG, String.format("Save User: %s", it.errorMessage))
            // Other screens are notified of the returned user through the bus whenever the
            // response carries one.
            it.data?.user?.let { user -> BusProvider.post(ProfileInfoUpdated(user)) }
            // The avatar is uploaded only after a save without errors, and in that case the
            // activity is not finished here. With no image, a save without errors finishes the
            // activity.
            if (imageUri != null && !it.error) {
                var file = File(imageUri!!.path)
                uploadImageAvatar(file)
            } else if (!it.error) {
                finishActivity()
            }
            setEnableRightActionBarButton(true)
        }, Action1<Throwable> {
            // On failure the button and overlay are restored, so the user can retry after the
            // toast.
            setEnableRightActionBarButton(true)
            mView.showProgressLayout = false
            Toast.makeText(mView.getBaseActivity(), mView.getBaseActivity().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
            var e = RuntimeException()
        })
    }

    /**
     * Each branch returns the full birth date format for the date, whatever flags are set. It
     * requires accountSettings to be loaded and a non-null formatter result.
     */
    fun getFormattedBirthdateFromDate(date: Date): String {
        if (!accountSettings!!.isBirthMonthIncluded && !accountSettings!!.isBirthDayIncluded) {
            return DateHelper.getFormattedBirthDate(date.time)!!
        }

        if (!accountSettings!!.isBirthDayIncluded && accountSettings!!.isBirthMonthIncluded) {
            return DateHelper.getFormattedBirthDate(date.time)!!

        }

        if (accountSettings!!.isBirthDayIncluded && !accountSettings!!.isBirthMonthIncluded) {
            return DateHelper.getFormattedBirthDate(date.time)!!

        }

        return DateHelper.getFormattedBirthDate(date.time)!!
    }


    fun onProfileImageClicked() {

        // Opens the cropper with a fixed aspect ratio, an oval crop shape and rotation and
        // flipping turned off, with menu icons in the theme color. Its result comes back through
        // onActivityResult with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setAllowFlipping(false)
                .setActivityMenuIconColor(Color.parseColor(MyPreferences.getThemeColor()))
                .setAllowCounterRotation(false)
                .setAllowRotation(false)
                .setFixAspectRatio(true)
                .setCropShape(CropImageView.CropShape.OVAL)
                .start(mView.getBaseActivity())
    }

    /**
     * The hosting activity must forward its results here; other request codes are ignored.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                imageUri = result.uri
                val file = File(imageUri?.path)
                // The cropped image is rewritten at quality 80 into its own directory, with the
                // .jpg, .jpeg or .png text removed from the name; for example "crop.jpg" becomes
                // output name "crop".
                val resizedFile = Resizer(mView.getBaseActivity())
                        .setQuality(80)
                        .setOutputFilename(file.name?.replace(".jpg", "")?.replace(".jpeg", "")?.replace(".png", ""))
                        .setOutputDirPath(file.parentFile?.path)
                        .setSourceImage(file).resizedFile
                // imageUri now points to the resized file, so a later save uploads the smaller
                // image.
                imageUri = Uri.fromFile(resizedFile)
                mView.setImageProfile(imageUri!!)

                Logger.i(TAG, String.format("resultUri: %s", imageUri!!.path))
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                val error = result.error
            }
        }
    }

    /**
     * Hides the keyboard, works out the country digit the same way save does, and asks the API to
     * text a code to the entered number.
     */
    fun onVerifyTextClicked() {
        KeyboardHelper.hideSoftKeyboard(mView.getBaseActivity())
        val telInputView = mView.phoneNumber
        var countryCodeDigit: String? = null
        val countryCode = telInputView?.selectedCountry?.iso
        if (countryCode!!.equals("GB", true))
            countryCodeDigit = "0"
        else
            countryCodeDigit = "01"

        val phoneNumber = getMobileNumber()

        phoneNumber?.let {
            // Blank or missing numbers send no request.
            if (it.isNotBlank()) {
                Logger.i(TAG, "Phone Number: " + phoneNumber + " country: " + countryCodeDigit)
                FuelCycleApi.run(AccountSettingsPresenterOnVerifyTextClickedClosure(AtomicReference<String?>(countryCodeDigit), AtomicReference<String?>(phoneNumber)))
                        .subscribe(Action1<ApiResponse<*>> {
                            // Code 0 shows the PIN entry and a confirmation toast, codes 1 to 4
                            // each show their own alert, and any other code does nothing.
                            when (it.errorCode) {
                                0 -> {
                                    mView.showPinLayout = true
                                    Toast.makeText(mView.getBaseActivity(), mView.getBaseActivity().getString(R.string.sms_sent), Toast.LENGTH_LONG).show()
                                }

                                1 -> mView.showAlertDialogWithDismiss("", mView.getBaseActivity().getString(R.string.verify_sms_error_1))
                                2 -> mView.showAlertDialogWithDismiss("", mView.getBaseActivity().getString(R.string.verify_sms_error_2))
                                3 -> mView.showAlertDialogWithDismiss("", mView.getBaseActivity().getString(R.string.verify_sms_error_3))
                                4 -> mView.showAlertDialogWithDismiss("", mView.getBaseActivity().getString(R.string.verify_sms_error_4))
                            }
                        }, SendVerificationCodeErrorHandler)
            }
        }
    }

    override fun onApiError(error: String) {
        // Any API error reported to this presenter hides the progress overlay.
        mView.showProgressLayout = false
    }
}
