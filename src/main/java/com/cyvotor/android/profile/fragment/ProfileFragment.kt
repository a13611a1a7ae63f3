/*
 * Shows a profile screen with the user's image, name, email, age, gender and a list of profile
 * questions, and renders whatever two presenters push into it. ProfilePresenter fills the header,
 * toolbar and section visibility through the ProfileView callbacks. ProfileQuestionsPresenter
 * delivers question data, which goes to the adapter behind the RecyclerView. onCreateView binds
 * the views before starting either presenter, because their callbacks write into lateinit views.
 * Bus events refresh the screen: an image update reloads the picture, and an info update refreshes
 * the header and reloads the questions.
 */
package com.cyvotor.android.profile.fragment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.cyvotor.android.FCApp
import com.cyvotor.android.api.model.ProfileQuestionsBean
import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.fragment.BaseFragment
import com.cyvotor.android.events.HomeViewChangedEvent
import com.cyvotor.android.events.ProfileImageUpdated
import com.cyvotor.android.events.ProfileInfoUpdated
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.profile.adapter.ProfileQuestionsAdapter2
import com.cyvotor.android.profile.presenter.ProfilePresenter
import com.cyvotor.android.profile.presenter.ProfileQuestionsPresenter
import com.cyvotor.android.profile.view.ProfileQuestionsView
import com.cyvotor.android.profile.view.ProfileView
import com.fuelcycle.imoinsights.R
import com.squareup.otto.Subscribe
import com.wang.avi.AVLoadingIndicatorView

import org.jetbrains.anko.textColor

class ProfileFragment : BaseFragment(), ProfileView, ProfileQuestionsView {

    @BindView(R.id.profileImageView) lateinit var profileImageView: ImageView
    @BindView(R.id.nameTextView) lateinit var nameTextView: TextView
    @BindView(R.id.subTextView) lateinit var subTextView: TextView
    @BindView(R.id.list) lateinit var list: RecyclerView
    @BindView(R.id.progressBar) lateinit var progressBar: AVLoadingIndicatorView
    @BindView(R.id.profileLayout) lateinit var profileLayout: LinearLayout
    @BindView(R.id.toolbar) lateinit var toolbar: Toolbar
    @BindView(R.id.toolbarRightImage) lateinit var toolbarRightImage: ImageView
    @BindView(R.id.toolbarTitleText) lateinit var toolbarTitleText: TextView
    @BindView(R.id.editProfileButton) lateinit var editProfileButton: Button
    @BindView(R.id.settingsImageView) lateinit var settingsImageView: ImageView
    @BindView(R.id.genderLayout) lateinit var genderLayout: LinearLayout
    @BindView(R.id.genderTextView) lateinit var genderTextView: TextView
    @BindView(R.id.ageLayout) lateinit var ageLayout: LinearLayout
    @BindView(R.id.ageTextView) lateinit var ageTextView: TextView

    var TAG : String = "ProfileFragment"

    /**
     * Stays null until onCreateView creates it, so question data that arrives earlier is dropped
     * by the safe calls in onLoadedQuestions and addProfileData.
     */
    var mAdapter : ProfileQuestionsAdapter2? = null
    /**
     * Both presenters are built with this fragment at construction, before any view exists, so
     * none of their view callbacks may run until bindView has assigned the fields.
     */
    var mPresenter = ProfilePresenter(this)
    var mProfileQuestionPresenter = ProfileQuestionsPresenter(this)


    override fun setAge(age: String) {
        ageTextView.text = age
    }

    override fun setGender(gender: String) {
        genderTextView.text = gender
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // The layout comes from the library module's R class, while the bound ids come from the
        // app's R.
        val view: View? = inflater?.inflate(com.cyvotor.android.library.R.layout.fragment_profile, container, false)

        // A missing layout ends creation here rather than leaving every lateinit view unassigned.
        if (view == null) {
            throw NullPointerException()
        }

        bindView(view)

        // The fragment instance and its presenters survive configuration changes, while the views
        // are inflated and bound again on each onCreateView.
        retainInstance = true

        mPresenter.onCreate()
        // The questions presenter is handed this view before its onCreate runs.
        mProfileQuestionPresenter.setEditProfileView(this)
        mProfileQuestionPresenter.onCreate(savedInstanceState)

        // Throws if the fragment is no longer attached to an activity.
        val mContext = activity!!
        mAdapter = ProfileQuestionsAdapter2(mContext)
        list.adapter = mAdapter

        // Registration comes before the post, so the bus handlers below are live when other
        // subscribers react to the view change.
        BusProvider.register(this)

        BusProvider.post(HomeViewChangedEvent())

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreateView and stops bus events from reaching a
        // destroyed fragment.
        BusProvider.unregister(this)
    }

    override fun setName(name: String) {
        nameTextView.text = name
    }

    override fun setEmail(email: String) {
        subTextView.text = email
    }

    /**
     * String images go through the redirect-aware loader, while the Uri overload below loads
     * directly after a delay.
     */
    override fun setImageProfile(imageUri: String) {
        FCApp.imageHelper.loadRedirectedImage(imageUri, profileImageView, true, false)
    }

    override fun setImageProfile(imageUri: Uri) {
        // Waits two seconds before loading the updated image
        profileImageView.postDelayed({
            FCApp.imageHelper.loadImage(imageUri, profileImageView)

        }, 2000)
    }

    override val fragmentActivity: Activity
        get() = activity!!

    override fun setShowLoading(show: Boolean) {
        progressBar.visibility = if(show) View.VISIBLE else View.GONE
    }

    override fun setShowProfileLayout(show: Boolean) {
        profileLayout.visibility = if(show) View.VISIBLE else View.GONE
    }

    override fun onApiError(message: String) {

    }

    override fun setShowActionBar(show: Boolean) {

    }

    override fun setEnableBackClick(enable: Boolean) {

    }

    override fun navigateToActivity(intent: Intent) {

    }

    override fun onCompletedQuestions(questionsAndAnswers: List<Map<String, String>>) {

    }

    /**
     * Replaces the adapter's content with the full question list, whereas addProfileData passes
     * profile answers to the adapter.
     */
    override fun onLoadedQuestions(questions: ArrayList<ProfileQuestionsBean>) {
        mAdapter?.setContent(questions)
    }

    override fun showAlertDialogWithDismiss(title: String, message: String) {

    }

    override fun showAlertDialogWithTwoOptions(message: String, positiveText: String, negativeText: String, positivelistener: DialogInterface.OnClickListener, negativelistener: DialogInterface.OnClickListener) {

    }

    override fun showAlertDialogWithTwoOptions(title: String?, message: String, positiveText: String, negativeText: String, positivelistener: DialogInterface.OnClickListener, negativelistener: DialogInterface.OnClickListener) {

    }

    override fun getQuestionsViewPager(): ViewPager? {
        return null;
    }

    /**
     * The cast throws ClassCastException if the host activity is not a BaseActivity.
     */
    override fun getBaseActivity(): BaseActivity {
        return getActivity() as BaseActivity
    }

    override fun addProfileData(profileData: ArrayList<ProfileQuestionsBean>) {
        mAdapter?.addProfileData(profileData)
    }

    override fun setTextTitle(text: String) {
        toolbarTitleText.text = text
    }

    override fun setTextColor(color: Int) {
        toolbarTitleText.textColor = color
    }

    /**
     * Only records the flag on ProfilePresenter and leaves every view unchanged.
     */
    override fun setShowEditProfileQuestion(show: Boolean) {
        mPresenter.showProfileQuestions = show
    }

    @OnClick(R.id.editProfileButton)
    fun onEditProfileButtonClicked(view: View) {
        mPresenter.onEditProfileButtonClicked()
    }

    @OnClick(R.id.settingsImageView)
    fun onSettingsClicked(view: View) {
        mPresenter.onSettingsClicked()
    }

    override fun setActionBarImage(resource: Int) {
        // baseActivity resolves through getBaseActivity(), so the same cast rule applies.
        val image = ContextCompat.getDrawable(baseActivity, resource)

        // When no drawable is returned, the toolbar image keeps its current state and visibility.
        if (image != null) {
            // The icon is tinted with the theme colour stored in preferences, and Color.parseColor
            // throws IllegalArgumentException if that string is not a valid colour.
            image.setColorFilter(Color.parseColor(MyPreferences.getThemeColor()), PorterDuff.Mode.SRC_ATOP)
            toolbarRightImage.setImageDrawable(image)
            toolbarRightImage.visibility = View.VISIBLE
        }
    }

    override fun setActionBarImageOnClickListener(listener: View.OnClickListener) {
        toolbarRightImage.setOnClickListener(listener)
    }

    override fun showAlertDialogWithDismiss(title: String, message: String, listener: DialogInterface.OnClickListener) {

    }

    override fun setShowGenderLayout(show: Boolean) {
        genderLayout.visibility = if(show) View.VISIBLE else View.GONE
    }

    override fun setShowAgeLayout(show: Boolean) {
        ageLayout.visibility = if(show) View.VISIBLE else View.GONE
    }

    @Subscribe
    fun onProfileImageUpdated(event: ProfileImageUpdated) {
        // Only the Uri path is logged, for example "/images/p.jpg" for a file Uri with that path.
        Logger.i(TAG, "onProfileImageUpdated: uri %s".format(event.imageUri.path))
        // Goes through the delayed Uri overload, so the new picture appears two seconds after the
        // event.
        setImageProfile(event.imageUri)
    }

    @Subscribe
    fun onProfileInfoUpdated(event: ProfileInfoUpdated) {
        Logger.i(TAG, "updateProfileInfo")
        // The header is rebuilt from the user carried by the event, and then the questions are
        // fetched again so the list matches the updated profile.
        mPresenter.updateProfileInfo(event.user)
        mProfileQuestionPresenter.loadQuestions()
    }

}
