/*
 * Drives the home screen: onCreateChild first checks the "action" extra for an expired session,
 * then fetches post-login settings and handles the one-time launch extras. setupBottomNavigation
 * must run before any tab selection, because onMenuItemSelected needs the menu and the fragments
 * adapter it stores. Post-login settings are written to MyPreferences and may start one
 * required-action screen, and onActivityResult fetches them again when more actions may follow.
 * The moderator banner keeps the shown message in moderatorMessage and is visible only on the
 * explore tab. Closing the banner saves the message's description so that the same message is
 * skipped later.
 */
package com.cyvotor.android.home.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.cyvotor.android.FCApp
import com.cyvotor.android.activity.ActivityDetailActivity
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.ActionRequired
import com.cyvotor.android.api.model.Alert
import com.cyvotor.android.api.model.ModeratorMessageBean
import com.cyvotor.android.api.model.PostLogin
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.events.ModeratorMessageEvent
import com.cyvotor.android.helper.HtmlHelper
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.helper.UserHelper
import com.cyvotor.android.helper.WebViewHelper
import com.cyvotor.android.home.adapter.ExploreFragmentsAdapter
import com.cyvotor.android.home.view.HomeView
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.AccountSettingsActivity
import com.cyvotor.android.profile.ProfileQuestionsActivity
import com.cyvotor.android.push.PushNotificationHelper
import com.cyvotor.android.view.CustomViewPager
import com.cyvotor.android.web.GPDRWebContainerActivity
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder

/**
 * Home: bottom tabs (explore, rewards, profile, notifications, announcements), the moderator message banner,
 * post-login settings and alert counts.
 */
class HomePresenter(view: HomeView) : BasePresenter(view) {

    val TAG = "HomePresenter"

    var mView: HomeView = view

    private var bottomNavigation: BottomNavigationViewEx? = null
    private var fragmentsAdapter: ExploreFragmentsAdapter? = null
    /**
     * -1 means no tab has been shown yet; it is compared with EXPLORE_TAB to decide whether the
     * moderator banner is visible.
     */
    private var currentTab = -1
    /**
     * Read from the "tab" extra in onCreateChild and acted on in setupBottomNavigation, where only
     * "rewards" has an effect, so onCreateChild must run first.
     */
    private var tabToOpen: String? = null
    private var moderatorMessage: ModeratorMessageBean? = null
    /**
     * Set from the last post-login settings; onActivityResult uses it to decide whether the
     * settings must be fetched again.
     */
    private var actionRequired: ActionRequired? = null
    /**
     * Stays true for the presenter's lifetime, so a deep-linked activity and the icon dialog are
     * handled only once.
     */
    private var extrasHandled = false

    override fun getActionBarTitle(): String? = null

    override fun onReadOnlyAccess() {
    }

    override fun onApiError(error: String) {
    }

    override fun onCreateChild(savedInstance: Bundle?) {
        Logger.i(TAG, "onCreateChild")
        tabToOpen = savedInstance?.getString("tab")

        // An expired session returns early, so neither the settings fetch nor the extras run.
        if (isSessionExpired(savedInstance?.getString("action"))) {
            return
        }

        processPostLoginSettings()

        // onReconnected() runs onCreateChild again: the one-time extras are handled once
        if (extrasHandled) {
            return
        }
        extrasHandled = true

        // a content link opened while logged out (DeepLinkHelper) is opened once the member is logged in
        val activityId = savedInstance?.getString("activityId") ?: MyPreferences.getActivityToLaunch()
        // The stored link is cleared whether or not it is used, so it opens at most once.
        MyPreferences.saveActivityToLaunch(null)
        if (activityId != null) {
            val intent = Intent(mView.baseActivity, ActivityDetailActivity::class.java)
            intent.putExtra("activityId", activityId)
            intent.putExtra("isModContent", savedInstance?.getBoolean("isModContent", false) == true)
            mView.baseActivity.startActivity(intent)
        }

        // Any stored value other than the string "true", including null, counts as not dismissed.
        if (savedInstance?.getBoolean("isComingFromLogin", false) == true &&
                MyPreferences.getIsDialogIconDismissed() != "true") {
            showAppIconLauncherDialog()
        }
    }

    /**
     * The legacy REST screens come back here with action "session expired" when logging in again failed:
     * the stored login is dropped and the login screen is shown.
     */
    private fun isSessionExpired(action: String?): Boolean {
        if (action == "session expired") {
            UserHelper.silentlyLogoutUser()
            mView.baseActivity.login()
            return true
        }
        return false
    }

    fun onNewIntent(intent: Intent?) {
        isSessionExpired(intent?.getStringExtra("action"))
    }

    fun setupBottomNavigation(bottomNavigation: BottomNavigationViewEx, viewPager: CustomViewPager,
                              pagerAdapter: ExploreFragmentsAdapter?) {
        this.bottomNavigation = bottomNavigation
        // The rewards item is removed before the adapter is sized from menu.size(), so the page
        // count matches the remaining items.
        if (!MyPreferences.isRewardsEnabled()) {
            bottomNavigation.menu.removeItem(R.id.navigation_rewards)
        }
        fragmentsAdapter = pagerAdapter ?: ExploreFragmentsAdapter(mView.baseActivity,
                mView.baseActivity.supportFragmentManager, bottomNavigation.menu.size())

        // forceSwitch shows the first tab even if currentTab already equals its position.
        onMenuItemSelected(bottomNavigation.menu.getItem(0), true)

        // push REWARDS: open the rewards tab
        val rewardsItem = bottomNavigation.menu.findItem(R.id.navigation_rewards)
        // rewardsItem is null when rewards were removed above, so the rewards request is ignored.
        if (tabToOpen == "rewards" && rewardsItem != null) {
            mView.switchTabTo(positionOf(rewardsItem))
        }
    }

    /**
     * Shows the tab of the item; an already shown tab is only replaced when forceSwitch is set.
     */
    fun onMenuItemSelected(item: MenuItem, forceSwitch: Boolean) {
        val position = positionOf(item)
        // Returns when the item is not in the menu (-1), or when it is the current tab and
        // forceSwitch is false; for example, tapping tab 2 again while currentTab is 2 does
        // nothing.
        if (position < 0 || (position == currentTab && !forceSwitch)) {
            return
        }
        Logger.i(TAG, "onMenuItemSelected: $position")
        currentTab = position
        item.isChecked = true
        // Throws if setupBottomNavigation has not stored an adapter yet.
        mView.switchToFragment(fragmentsAdapter!!.getItem(position))
    }

    private fun positionOf(item: MenuItem): Int {
        val menu = bottomNavigation?.menu ?: return -1
        // Positions are indexes in the current menu, so removing the rewards item shifts every
        // later item down by one.
        return (0 until menu.size()).firstOrNull { menu.getItem(it).itemId == item.itemId } ?: -1
    }

    fun onStart() {
        if (UserHelper.isUserLoggedIn()) {
            processAlerts()
        }
    }

    fun onStop() {
        FCApp.analyticsManager?.stop()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A GPDR result other than OK finishes the activity; for any other request code, an OK
        // result fetches the settings again only when the last required action may have
        // follow-ups.
        if (requestCode == GPDRWebContainerActivity.GPDR_REQUEST_CODE && resultCode != Activity.RESULT_OK) {
            // the privacy policy was not accepted: quit
            mView.baseActivity.finish()
        } else if (resultCode == Activity.RESULT_OK && actionRequired?.mightHaveFutureActions() == true) {
            // Clearing it first means that a second OK result arriving before the new settings
            // does not start another fetch.
            actionRequired = null
            processPostLoginSettings()
        }
    }

    /**
     * MODERATOR MESSAGE BANNER
     */

    fun onModeratorMessageEvent(event: ModeratorMessageEvent) {
        val message = event.moderatorMessage
        // a message the user closed is not shown again
        if (message.description != null && message.description == MyPreferences.getModeratorMessage()) {
            return
        }
        moderatorMessage = message
        mView.setBannerTitle(message.title ?: "")
        mView.setModeratorMessage(HtmlHelper.fromHtml(message.description ?: "")!!)
        val author = message.modUser?.username
        mView.setSubTitle1(author ?: "")
        // Each subtitle row is hidden when there is no mod user or the field is null.
        mView.setShowSubTitle1(author != null)
        val role = message.modUser?.role
        mView.setSubTitle2(role ?: "")
        mView.setShowSubTitle2(role != null)
        mView.setShowBottomBanner(currentTab == EXPLORE_TAB)
    }

    fun onBannerSlideUp(percent: Float) {
        // percent: 100 = closed (banner only), 0 = fully open
        val openFraction = 1 - percent / 100
        mView.setModeratorAlphaBackgroundView(openFraction)
        mView.setBannerArrowImageRotation(180 * openFraction)
    }

    fun onCloseModeratorMessage() {
        // Saving the description is what makes onModeratorMessageEvent skip this message later.
        moderatorMessage?.description?.let { MyPreferences.saveModeratorMessage(it) }
        moderatorMessage = null
        mView.closeSlider()
        mView.setShowBottomBanner(false)
    }

    /**
     * A tab's fragment was created: the moderator banner belongs to the explore tab.
     */
    fun onHomeViewChangedEvent() {
        if (mView.isSliderViewVisible()) {
            mView.closeSlider()
        }
        // The banner is shown only when the explore tab is current and a message is still pending.
        mView.setShowBottomBanner(currentTab == EXPLORE_TAB && moderatorMessage != null)
    }

    /**
     * POST LOGIN SETTINGS AND ALERTS
     */

    private fun processPostLoginSettings() {
        // Runs on every onCreateChild that does not end with an expired session, including the
        // repeated calls, because only the extras are guarded.
        FuelCycleApi.run(HomePresenterProcessPostLoginSettingsClosure)
                .subscribe({ response ->
                    if (response.data != null) {
                        onPostLoginSettings(response.data!!)
                    }
                }, ProcessPostLoginSettingsErrorHandler)
    }

    private fun onPostLoginSettings(postLogin: PostLogin) {
        // Read-only access falls back to false when the response has no logged-in user.
        MyPreferences.saveReadOnly(postLogin.loggedinUser?.readOnlyAccess ?: false)
        // Each label is saved only when present, so a missing label leaves the stored one in
        // place.
        postLogin.labels?.ANNOUNCEMENTS?.let { MyPreferences.saveAnnouncementsLabel(it) }
        postLogin.labels?.notifications?.let { MyPreferences.saveNotificationsLabel(it) }
        postLogin.labels?.MESSAGES?.let { MyPreferences.saveMessagesLabel(it) }
        MyPreferences.savePushNoticationsEnabled(postLogin.pushNotificationsEnabled)
        if (postLogin.pushNotificationsEnabled) {
            PushNotificationHelper.showPushNotificationDialog(mView.baseActivity)
        }

        actionRequired = postLogin.actionRequired
        val activity = mView.baseActivity
        // At most one required action is started per response; null or any other value does
        // nothing, and the profile and account screens are started for a result so that
        // onActivityResult can follow up.
        when (actionRequired) {
            ActionRequired.GDPR_AGREEMENT -> WebViewHelper.showGPDREmbedView(activity, postLogin.gdprAgreement)
            ActionRequired.CONTENT_SURVEY -> WebViewHelper.showSurvey(activity, postLogin.requiredSurvey?.link)
            ActionRequired.PROFILE_QUESTIONS ->
                activity.startActivityForResult(Intent(activity, ProfileQuestionsActivity::class.java), ACTION_REQUIRED_CODE)
            ActionRequired.ACCOUNT_QUESTIONS ->
                activity.startActivityForResult(Intent(activity, AccountSettingsActivity::class.java), ACTION_REQUIRED_CODE)
            else -> {
            }
        }
    }

    private fun processAlerts() {
        FuelCycleApi.run(HomePresenterProcessAlertsClosure)
                .subscribe({ response ->
                    val alert: Alert? = response.data
                    // The stored count changes only when the response carries one.
                    alert?.newNotificationsCount?.let { MyPreferences.saveNewNotification(it) }
                }, ProcessAlertsErrorHandler)
    }

    private fun showAppIconLauncherDialog() {
        val dialog = DialogPlus.newDialog(mView.baseActivity)
                .setOnItemClickListener(HomePresenterShowAppIconLauncherDialogDialogClosure)
                .setExpanded(true)
                .setContentHolder(ViewHolder(R.layout.dialog_app_icon_launcher))
                .create()
        dialog.show()
        dialog.findViewById(R.id.cancelText).setOnClickListener(CancelAppIconDialogClickListener(dialog))
    }

    companion object {
        /**
         * Position 0 is the first menu item, which setupBottomNavigation always shows first.
         */
        const val EXPLORE_TAB = 0
        /**
         * The request code used for the required-action screens.
         */
        const val ACTION_REQUIRED_CODE = 71
    }
}
