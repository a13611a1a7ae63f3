/*
 * Drives an edit-profile screen. It loads the user's account from the API into the view, lets the
 * user crop and shrink a new avatar, and saves the edited fields back. onCreateChild starts the
 * load and wires the save button. onSaveButtonClicked posts the form and publishes the returned
 * user on the bus, then either uploads the pending avatar or closes the screen. currentUser,
 * filled by loadProfile and replaced after a save, decides which optional fields are sent, and
 * imageUri, set after a crop, decides whether an upload follows the save.
 */
package com.cyvotor.android.profile.presenter

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.Author
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.events.ProfileInfoUpdated
import com.cyvotor.android.helper.AttachmentsHelper
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.DateHelper
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.ProfileQuestionsActivity
import com.cyvotor.android.profile.view.EditProfileView
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import java.io.File
import kotlin.text.replace
import me.echodev.resizer.Resizer

class EditProfilePresenter
/**
 * Constructor
 *
 * @param view The view that must conform to [EditProfileView]
 */
(view: EditProfileView) : BasePresenter(view) {

    // Null until the account response arrives; a save made before then sends only first name, last
    // name and username, because the other fields depend on this user's values.
    var currentUser: Author? = null
    // Set only by a successful crop in onActivityResult and then repointed at the resized file;
    // while non-null, a successful save is followed by an avatar upload instead of closing right
    // away.
    var imageUri: Uri? = null
    var showEditProfileQuestions: Boolean? = null
    val TAG = "EditProfilePresenter"
    var mView: EditProfileView = view

    override fun getActionBarTitle(): String? =
        mView.baseActivity.resources.getString(R.string.edit_profile_title)

    public override fun onCreateChild(savedInstance: Bundle?) {
        loadProfile()

        setRightActionBarTitle(mView.baseActivity.getString(R.string.save))

        // This is null when there is no saved bundle; a bundle without the key gives false.
        showEditProfileQuestions = savedInstance?.getBoolean("showEditProfileQuestions")

        // The button is disabled before saving so a second tap does not start another save, and
        // both save callbacks turn it back on.
        setRightActionBarTitleOnClickListener(View.OnClickListener {
            setEnableRightActionBarButton(false)
            onSaveButtonClicked()
        })

        val analyticsManager = FCApp.getAnalyticsManager()
        if (analyticsManager != null) {
            analyticsManager.logEvent(EventDetails(EventName.EDIT_PROFILE_VIEW))
        }

        // Only an explicit false hides the questions entry; null or true leaves the view
        // unchanged.
        if (showEditProfileQuestions != null && !showEditProfileQuestions!!) {
            mView.setShowEditProfileQuestions(false)
        }
    }

    public override fun onReadOnlyAccess() {

    }

    // Sends the file as a multipart part named "file"; the outcome goes to the two handler
    // objects, which receive this presenter.
    private fun uploadImageAvatar(file: File) {
        FuelCycleApi.run {
            FuelCycleApi.endpoints.uploadAvatarImage(AttachmentsHelper.convertFileToMultiPart(file, "file"))
        }
                .subscribe(EditProfileUploadAvatarHandler(this),
                        EditProfileUploadAvatarErrorHandler(this))
    }

    // Shows the loading indicator while the activity closes.
    internal fun finishActivity() {
        mView.setShowLoading(true)
        mView.baseActivity.finish()
    }

    // Hides the form and shows loading until the account arrives; each field is set only when its
    // value is non-null, so an absent value leaves the view's current text.
    fun loadProfile() {
        mView.setShowLoading(true)
        mView.setShowEditProfileLayout(false)

        FuelCycleApi.run { FuelCycleApi.endpoints.getUserAccount() }
                .doOnError {
                    mView.setShowLoading(false)
                    Toast.makeText(mView.baseActivity, mView.baseActivity.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
                }
                .subscribe({ accountInfoApiResponse ->
                    currentUser = accountInfoApiResponse.data?.user
                    // The avatar image and prompt are only ever made visible here, never hidden.
                    if (accountInfoApiResponse.data != null && accountInfoApiResponse.data.isAvatarIncluded) {
                        mView.imageProfile.visibility = View.VISIBLE
                        mView.promptUploadText?.visibility = View.VISIBLE
                    }

                    if (currentUser?.firstName != null) {
                        mView.setFirstName(currentUser?.firstName!!)
                    }

                    if (currentUser?.lastName != null) {
                        mView.setLastName(currentUser?.lastName!!)
                    }

                    if (currentUser?.avatar != null) {
                        mView.setImageProfile(currentUser?.avatar!!)
                    }

                    if (currentUser?.username != null) {
                        mView.setUsername(currentUser?.username!!)
                    }

                    if (currentUser?.email != null) {
                        mView.setEmail(currentUser?.email!!)
                    }
                    // Age visibility follows the response flag, and the shown age is derived by
                    // DateHelper from the stored UTC birth date.
                    mView.setShowAgeLayout(accountInfoApiResponse.data?.isAgeIncluded!!)
                    if (currentUser?.birthDate != null) {
                        mView.setAge(DateHelper.getAgeFromDate(DateHelper.convertUTCToDate(currentUser?.birthDate!!))
                                .toString())
                    }

                    mView.setShowLoading(false)
                    mView.setShowEditProfileLayout(true)

                    val analyticsManager = FCApp.getAnalyticsManager()
                    if (analyticsManager != null) {
                        analyticsManager.logEvent(EventDetails(EventName.UPDATED_PROFILE))
                    }
                }) { it.printStackTrace() }
    }

    // Only clears the loading indicator; no message is shown here.
    override fun onApiError(error: String) {
        mView.setShowLoading(false)
    }

    // Opens the cropper with a fixed-ratio oval and no rotation or flipping; its result returns
    // with CROP_IMAGE_ACTIVITY_REQUEST_CODE, so the host activity must forward results to
    // onActivityResult.
    fun onProfileImageClicked() {
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setAllowFlipping(false)
                .setActivityMenuIconColor(Color.parseColor(MyPreferences.getThemeColor()))
                .setAllowCounterRotation(false)
                .setAllowRotation(false)
                .setFixAspectRatio(true)
                .setCropShape(CropImageView.CropShape.OVAL)
                .start(mView.baseActivity)
    }

    fun onEditProfileQuestions() {
        val intent = Intent(mView.baseActivity, ProfileQuestionsActivity::class.java)
        mView.baseActivity.startActivity(intent)
    }

    fun onSaveButtonClicked() {
        mView.setShowLoading(true)
        var params = HashMap<String, String>()
        params["firstName"] = mView.firstName
        params["lastName"] = mView.lastName
        params["username"] = mView.username
        // Gender and birth date are resent from the loaded user rather than the form, so a save
        // keeps them as they were.
        if (currentUser?.gender != null) {
            params["gender"] = currentUser?.gender!!
        }

        // Email is sent only if the loaded user had one, but the value sent is the form's edited
        // text.
        if (currentUser?.email != null) {
            params["email"] = mView.email
        }
        if (currentUser?.birthDate != null) {
            params["birthDate"] = DateHelper.getFormattedBirthDate(currentUser?.birthDate!!)
        }
        FuelCycleApi.run { FuelCycleApi.endpoints.saveUserAccount(params) }
                .subscribe({ accountInfoApiResponse ->
                    Logger.i(TAG, String.format("Save User: %s", accountInfoApiResponse.errorMessage))
                    // Posting ProfileInfoUpdated lets listeners see the saved user before any
                    // avatar upload starts.
                    accountInfoApiResponse.data?.user?.let { user ->
                        currentUser = user
                        BusProvider.post(ProfileInfoUpdated(user))
                    }
                    // The screen closes here only when the save reports no error and no image is
                    // pending; with an image, the upload handlers take over. When the response
                    // reports an error, the screen stays open.
                    if (imageUri != null && !accountInfoApiResponse.error) {
                        uploadImageAvatar(File(imageUri!!.path))
                    } else {
                        if (!accountInfoApiResponse.error) {
                            finishActivity()
                        }
                    }
                    setEnableRightActionBarButton(true)
                }) {
                    // On a request failure, the button is turned back on, loading is cleared and a
                    // generic toast is shown.
                    setEnableRightActionBarButton(true)
                    mView.setShowLoading(false)
                    Toast.makeText(mView.baseActivity, mView.baseActivity.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
                    RuntimeException()
                }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only crop results are handled; any other request code is ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)

            if (resultCode == Activity.RESULT_OK) {
                imageUri = result.uri
                var fileImage = File(imageUri?.path)
                // Re-encodes the crop at quality 80 into the same directory under its name with
                // ".jpg", ".jpeg" and ".png" removed, so "crop.png" gets the output name "crop".
                fileImage = Resizer(mView.baseActivity)
                        .setQuality(80)
                        .setOutputFilename(fileImage.name?.replace(".jpg", "")?.replace(".jpeg", "")?.replace(".png", ""))
                        .setOutputDirPath(fileImage.parentFile?.path)
                        .setSourceImage(fileImage)
                        .resizedFile

                // The preview shows the resized file, which is the same file that will be uploaded
                // on save.
                imageUri = Uri.fromFile(fileImage)
                mView.setImageProfile(imageUri!!)
                Logger.i(TAG, String.format("resultUri: %s", imageUri!!.path))
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.error
            }

        }
    }
}
