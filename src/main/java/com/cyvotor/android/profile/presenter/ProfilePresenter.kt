/*
 * Drives the profile screen. onCreate sets the title, theme colour and action bar image, then
 * loads the account from the API and fills the name, avatar and email into the view. While the
 * load runs, the loading indicator is shown and the profile layout hidden, and both are reversed
 * on success or error. The click handlers open the activity list, account settings in edit mode,
 * or settings for a result keyed by SETTINGS_CODE.
 */
package com.cyvotor.android.profile.presenter

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.Toast

import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.Author
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.AccountSettingsActivity
import com.cyvotor.android.profile.MyActivityActivity
import com.cyvotor.android.profile.SettingsActivity
import com.cyvotor.android.profile.view.ProfileView

class ProfilePresenter(view : ProfileView) {

    companion object {
        var SETTINGS_CODE = 834
    }

    var mView : ProfileView = view
    /**
     * When non-null it is passed on as the showEditProfileQuestions extra, and when null that
     * extra is left out.
     */
    var showProfileQuestions : Boolean? = null

    fun onCreate(){

        mView.setTextTitle(mView.fragmentActivity.getString(R.string.profile_title))
        mView.setTextColor(Color.parseColor(MyPreferences.themeColor))
        loadProfile()

        mView.setActionBarImage(R.drawable.noun_831835_cc)

        mView.setActionBarImageOnClickListener(View.OnClickListener {
            goToMyActivity()
        })

    }

    fun goToMyActivity() {
        val intent = Intent(mView.fragmentActivity, MyActivityActivity::class.java)
        mView.fragmentActivity.startActivity(intent)
    }

    /**
     * A null username or email throws here because of the non-null assertions. A null avatar only
     * skips the image update.
     */
    fun updateProfileInfo(user: Author) {
        mView.setName(user.username!!)

        if (user.avatar != null)
            mView.setImageProfile(user.avatar!!)

        mView.setEmail(user.email!!)
    }


    fun loadProfile(){

        mView.setShowLoading(true)
        mView.setShowProfileLayout(false)

        FuelCycleApi.run {
            FuelCycleApi.endpoints.getUserAccount()
        }.doOnError {
            mView.setShowLoading(false)
            mView.setShowProfileLayout(true)
            Toast.makeText(mView.fragmentActivity, mView.fragmentActivity.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
        }.subscribe({ response ->
            val user = response.data?.user

            // A response without data or user fails this assertion before the loading indicator is
            // cleared.
            updateProfileInfo(user!!)

            mView.setShowLoading(false)
            mView.setShowProfileLayout(true)

        },{
            it.printStackTrace()
        })

    }



    fun onEditProfileButtonClicked() {
        val intent = Intent(mView.fragmentActivity, AccountSettingsActivity::class.java)
        if(showProfileQuestions != null)
            intent.putExtra("showEditProfileQuestions", showProfileQuestions!!)
        intent.putExtra("isInEditProfileMode", true)
        mView.fragmentActivity.startActivity(intent)
    }


    fun onSettingsClicked() {
        val intent = Intent(mView.fragmentActivity, SettingsActivity::class.java)
        // SETTINGS_CODE is the request code the hosting activity receives back with the result.
        mView.fragmentActivity.startActivityForResult(intent, SETTINGS_CODE)
    }


}
