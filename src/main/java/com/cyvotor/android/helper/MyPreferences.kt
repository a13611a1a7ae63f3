/*
 * Wraps one private SharedPreferences file, named after FCApp.applicationId, behind static save
 * and get pairs that callers reach through the companion object. Each save or remove method opens
 * an editor, puts its value and commits synchronously; saveLoadBalancerCookie makes two such
 * commits, and setCoordinate puts two keys in one commit. Every getter reads with a fixed default,
 * so an absent key yields null, false, 0, the current time or a resource string. The password,
 * user id and moderator message pass through SimpleCrypto on the way in and out, using a key taken
 * from a string resource. The remove methods write null, which the editor treats as removing the
 * key.
 */
package com.cyvotor.android.helper

import android.content.Context

import com.cyvotor.android.FCApp
import com.cyvotor.android.library.R

/**
 * This class will be used for saving the shared preferences
 */

class MyPreferences {

    /**
     * All state lives in this companion, so callers use MyPreferences.saveX() and getX() without
     * an instance; the companion initializes on first access to any non-constant member.
     */
    companion object {

        /**
         * Used as the preferences file name; it must stay above sharedPreferences because
         * companion initializers run in declaration order.
         */
        private val MY_PREFERENCES = FCApp.applicationId
        private const val ICON_DIALOG = "DISMISS_ICON_DIALOG_STRING"
        private const val SAVE_PASSWORD = "PASSWORD"
        private const val LOGGED_OUT_FROM_NOTIFICATION = "LOGGED_OUT_FROM_NOTIFICATION"
        private const val SHOW_NOTIFICATION_DIALOG = "SHOW_NOTIFICATION_DIALOG"
        private const val LAST_NOTIFICATION = "LAST_NOTIFICATION"
        private const val COOKIE = "COOKIE"
        private const val LB_COOKIE = "LB_COOKIE"
        private const val REGISTRATION_ID = "REGISTRATION_ID"
        private const val IS_PRIVATE_COMMENT = "IS_PRIVATE_COMMENT"
        private const val PASSWORD = "PASSWORD"
        private const val USER_NAME = "USER_NAME"
        private const val USER_ID = "USER_ID"
        private const val IS_FIRST_LAUNCH = "IS_FIRST_LAUNCH"
        private const val PUSH_NOTIFICATION_TOKEN = "PUSH_NOTIFICATION_TOKEN"
        private const val HANDLED_NOTIFICATION = "HANDLED_NOTIFICATION_STRING"
        private const val MESSAGES_LABEL = "MESSAGES_LABEL"
        private const val ANNOUNCEMENTS_LABEL = "ANNOUNCEMENTS_LABEL"
        private const val NOTIFICATIONS_LABEL = "NOTIFICATIONS_LABEL"
        private const val MULTITENANT_COMMUNITY = "MULTITENANT_COMMUNITY"
        private const val COMMUNITY_ID = "COMMUNITY_ID"
        private const val INTERVIEW_TIME_SLOT_ID = "INTERVIEW_TIME_SLOT_ID"
        private const val SAVED_MODERATOR_MESSAGE = "SAVED_MODERATOR_MESSAGE4"
        private const val APP_ICON = "APP_ICON"
        private const val NEW_NOTIFICATIONS = "NEW_NOTIFICATIONS"
        private const val MULTITENANT_EMAIL = "MULTITENANT_EMAIL"
        private const val MULTITENANT_ACTIVITY_TO_LAUCN = "MULTITENANT_ACTIVITY_TO_LAUCN"
        private const val THEME_COLOR = "THEME_COLOR"
        private const val SECURITY_TOKEN = "SECURITY_TOKEN"
        /**
         * Opened once when the companion initializes. The !! throws a NullPointerException at that
         * point if FCApp.application is still null, so no member here may be touched before the
         * application object exists. MODE_PRIVATE limits the file to this app.
         */
        private val sharedPreferences = FCApp.application?.getSharedPreferences(MY_PREFERENCES,
            Context.MODE_PRIVATE
        )!!
        private const val IS_LOCATION_ENABLED= "IS_LOCATION_ENABLED"
        private const val READ_ONLY= "READ_ONLY"
        private const val DYNAMIC_API_URL= "DYNAMIC_API_URL"
        private const val DYNAMIC_LOGO_URL= "DYNAMIC_LOGO_URL"
        private const val SESSION_EXPIRATION_TIME = "SESSION_EXPIRATION_TIME"
        private const val IS_REWARDS_ENABLED = "IS_REWARDS_ENABLED"
        private const val COORDINATE_LAT = "COORDINATE_LAT"
        private const val COORDINATE_LNG = "COORDINATE_LNG"
        /**
         * Read as a String by getNewNotificationCount, unlike NEW_NOTIFICATIONS, which is stored
         * and read as an Int.
         */
        private const val NEW_NOTIFICATION_COUNT = "newNotificationsCount"
        private const val IS_MULTITENANT = "IS_MULTITENANT"
        private const val LAST_CHECKED_TIME = "CHECKED_TIME"
        private const val PUSH_NOTIFICATIONS_ENBALED = "PUSH_NOTIFICATIONS_ENBALED"

        // Property forms of the getters below, for the callers that read them as properties
        val themeColor: String?
            @JvmName("themeColorValue") get() = getThemeColor()
        val userName: String?
            @JvmName("userNameValue") get() = getUserName()
        val password: String?
            @JvmName("passwordValue") get() = getPassword()
        val readOnly: Boolean
            @JvmName("readOnlyValue") get() = getReadOnly()
        val isMultiTenant: Boolean
            @JvmName("isMultiTenantValue") get() = isMultiTenant()
        val isRewardsEnabled: Boolean
            @JvmName("isRewardsEnabledValue") get() = isRewardsEnabled()
        val interviewTimeSlotId: String?
            @JvmName("interviewTimeSlotIdValue") get() = getInterviewTimeSlotId()
        val multitenantCommunity: String?
            @JvmName("multitenantCommunityValue") get() = getMultitenantCommunity()
        val securityToken: String?
            @JvmName("securityTokenValue") get() = getSecurityToken()
        val dynamicLogoUrl: String?
            @JvmName("dynamicLogoUrlValue") get() = getDynamicLogoUrl()

        /**
         * Also pushes the session expiration ten minutes ahead: 10 * 60 * 1000 = 600000 ms, so a
         * call at time 1000000 stores 1600000. That value is committed first, in its own commit,
         * before the cookie is written.
         */
        fun saveLoadBalancerCookie(cookie: String) {
            saveSessionExpirationTime(System.currentTimeMillis() + 10 * 60 * 1000)
            val editor = sharedPreferences!!.edit()
            editor.putString(LB_COOKIE, cookie)
            editor.commit()
        }

        /**
         * Null until saveLoadBalancerCookie has stored a value.
         */
        fun getLoadbalancerCookie(): String? {
            return sharedPreferences!!.getString(LB_COOKIE, null)
        }

        /**
         * Writing null through the editor removes the key, so getUserName falls back to its null
         * default.
         */
        fun removeUserName() {
            val editor = sharedPreferences!!.edit()
            editor.putString(USER_NAME, null)
            editor.commit()
        }

        /**
         * Clears the token; getSecurityToken and the securityToken property then return null.
         */
        fun removeSecurityToken() {
            val editor = sharedPreferences!!.edit()
            editor.putString(SECURITY_TOKEN, null)
            editor.commit()
        }

        /**
         * Clears the stored API URL so that getDynamicUrl returns null.
         */
        fun  removeDynamicApiUrl() {
            val editor = sharedPreferences!!.edit()
            editor.putString(DYNAMIC_API_URL, null)
            editor.commit()
        }

        /**
         * Clears DYNAMIC_LOGO_URL, the key read by getDynamicLogoUrl and the dynamicLogoUrl
         * property.
         */
        fun  removeDynamicApiLogo() {
            val editor = sharedPreferences!!.edit()
            editor.putString(DYNAMIC_LOGO_URL, null)
            editor.commit()
        }


        /**
         * Takes epoch milliseconds, matching the System.currentTimeMillis() values used by
         * saveLoadBalancerCookie and by the getter's default.
         */
        fun saveSessionExpirationTime(time: Long) {
            val editor = sharedPreferences!!.edit()
            editor.putLong(SESSION_EXPIRATION_TIME, time)
            editor.commit()
        }

        /**
         * With nothing stored, returns the time of the call itself, so an unset expiry reads as
         * now rather than as zero.
         */
        fun getSessionExpirationTime(): Long {
            return sharedPreferences!!.getLong(SESSION_EXPIRATION_TIME, System.currentTimeMillis())
        }

        fun saveUserName(userName: String) {
            val editor = sharedPreferences!!.edit()
            editor.putString(USER_NAME, userName)
            editor.commit()
        }

        fun getUserName(): String? {
            return sharedPreferences!!.getString(USER_NAME, null)
        }

        /**
         * Stores a Long under REGISTRATION_ID even though the parameter is named time.
         */
        fun saveRegistrationId(time: Long) {
            val editor = sharedPreferences!!.edit()
            editor.putLong(REGISTRATION_ID, time)
            editor.commit()
        }

        /**
         * Falls back to System.currentTimeMillis() when unset, so two calls before any save return
         * different values.
         */
        fun getRegistrationId(): Long {
            return sharedPreferences!!.getLong(REGISTRATION_ID, System.currentTimeMillis())
        }

        /**
         * A null notification removes the key.
         */
        fun saveLastNotification(notification: String?) {
            val editor = sharedPreferences!!.edit()
            editor.putString(LAST_NOTIFICATION, notification)
            editor.commit()
        }

        fun getLastNotification(): String? {
            return sharedPreferences!!.getString(LAST_NOTIFICATION, null)
        }

        fun saveAnnouncementsLabel(announcementsLabel:String){
            val editor = sharedPreferences!!.edit()
            editor.putString(ANNOUNCEMENTS_LABEL, announcementsLabel)
            editor.commit()
        }

        /**
         * Falls back to R.string.announcements_title, resolved anew on each call while no label is
         * saved.
         */
        fun getAnnouncementsLabel(): String {
            return sharedPreferences!!.getString(ANNOUNCEMENTS_LABEL, FCApp.application?.getString(R.string.announcements_title))
        }

        /**
         * Null clears the key; the multitenantCommunity property reads through
         * getMultitenantCommunity.
         */
        fun saveMultitenantCommunity( multitenantCommunity:String?){
            val editor = sharedPreferences!!.edit()
            editor.putString(MULTITENANT_COMMUNITY, multitenantCommunity)
            editor.commit()
        }

        fun getMultitenantCommunity(): String? {
            return sharedPreferences!!.getString(MULTITENANT_COMMUNITY, null)
        }

        fun saveCommunityId( communityId:String?){
            val editor = sharedPreferences!!.edit()
            editor.putString(COMMUNITY_ID, communityId)
            editor.commit()
        }

        fun getCommunityId(): String? {
            return sharedPreferences!!.getString(COMMUNITY_ID, null)
        }
        /**
         * Null clears the slot; the value is read back through getInterviewTimeSlotId and the
         * interviewTimeSlotId property.
         */
        fun saveInterviewTimeSlotId( interviewTimeSlotId:String?){
           val editor = sharedPreferences!!.edit()
            editor.putString(INTERVIEW_TIME_SLOT_ID, interviewTimeSlotId)
            editor.commit()
        }

        fun getInterviewTimeSlotId(): String? {
            return sharedPreferences!!.getString(INTERVIEW_TIME_SLOT_ID, null)
        }

        fun saveNotificationsLabel(notificationsLabel: String) {
            val editor = sharedPreferences!!.edit()
            editor.putString(NOTIFICATIONS_LABEL, notificationsLabel)
            editor.commit()
        }

        /**
         * Falls back to R.string.notifications_title while no label is saved.
         */
        fun getNotificationsLabel(): String {
            return sharedPreferences!!.getString(NOTIFICATIONS_LABEL, FCApp.application?.getString(R.string.notifications_title))
        }

        /**
         * Stores only the SimpleCrypto ciphertext, keyed by the R.string.encrypt_key resource;
         * getModeratorMessage must use the same key to read it back.
         */
        fun saveModeratorMessage(message: String) {
            val encApplicationMessage =
                SimpleCrypto.encrypt(FCApp.application?.getString(R.string.encrypt_key), message)
            val editor = sharedPreferences!!.edit()
            editor.putString(SAVED_MODERATOR_MESSAGE, encApplicationMessage)
            editor.commit()
        }

        /**
         * Returns null both when nothing is saved and when decryption throws; the exception is
         * only printed, so callers cannot tell the two cases apart.
         */
        fun getModeratorMessage(): String? {
            var message: String? = null
            val messageEnc = sharedPreferences!!.getString(SAVED_MODERATOR_MESSAGE, null)
            if(messageEnc != null ) {
                try {
                    message = SimpleCrypto.decrypt(FCApp.application?.getString(R.string.encrypt_key), messageEnc)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            return message
        }

        /**
         * Encrypted with the same resource key as the other secured values and stored under
         * SAVE_PASSWORD.
         */
        fun savePassword(password: String) {
            val encPassword =
                SimpleCrypto.encrypt(FCApp.application?.getString(R.string.encrypt_key), password)
            val editor = sharedPreferences!!.edit()
            editor.putString(SAVE_PASSWORD, encPassword)
            editor.commit()
        }

        /**
         * Null when unset, after removePassword, or when decryption fails.
         */
        fun getPassword(): String? {
            var pass: String? = null
            val passEnc = sharedPreferences!!.getString(SAVE_PASSWORD, null)
            if(passEnc != null) {
                try {
                    // Unlike the other decrypting getters, this one trims the key string before
                    // passing it to SimpleCrypto.
                    pass = SimpleCrypto.decrypt(FCApp.application?.getString(R.string.encrypt_key)?.trim(), passEnc)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return pass
        }

        /**
         * The user id is stored encrypted in the same way as the password.
         */
        fun saveUserId(userId: String) {
            val encUserId =
                SimpleCrypto.encrypt(FCApp.application?.getString(R.string.encrypt_key), userId)
            val editor = sharedPreferences!!.edit()
            editor.putString(USER_ID, encUserId)
            editor.commit()
        }

        /**
         * Decrypts the stored id; any exception is printed and the method returns null.
         */
        fun getUserId(): String? {
            var userId: String? = null
            val userIdEnc = sharedPreferences!!.getString(USER_ID, null)
            if (userIdEnc != null) {
                try {
                    userId = SimpleCrypto.decrypt(FCApp.application?.getString(R.string.encrypt_key), userIdEnc)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return userId
        }

        fun saveIsPrivateComments(isPrivate: Boolean) {
            val editor = sharedPreferences!!.edit()
            editor.putBoolean(IS_PRIVATE_COMMENT, isPrivate)
            editor.commit()
        }

        /**
         * Declared nullable but never returns null, because getBoolean returns either the stored
         * value or false.
         */
        fun isPrivateComments(): Boolean? {
            return sharedPreferences!!.getBoolean(IS_PRIVATE_COMMENT, false)
        }

        fun saveIsFirstLaunch(isFirstLaunch: Boolean) {
            val editor = sharedPreferences!!.edit()
            editor.putBoolean(IS_FIRST_LAUNCH, isFirstLaunch)
            editor.commit()
        }

        /**
         * Defaults to true, so push notifications count as enabled until
         * savePushNoticationsEnabled(false) runs.
         */
        fun isPushNotificationsEnabled(): Boolean {
            return sharedPreferences!!.getBoolean(PUSH_NOTIFICATIONS_ENBALED, true)
        }

        fun savePushNoticationsEnabled(enabled: Boolean) {
            val editor = sharedPreferences!!.edit()
            editor.putBoolean(PUSH_NOTIFICATIONS_ENBALED, enabled)
            editor.commit()
        }

        /**
         * Defaults to true until saveIsFirstLaunch stores false; like isPrivateComments, it is
         * declared nullable but always returns a value.
         */
        fun isFirstLaunch(): Boolean? {
            return sharedPreferences!!.getBoolean(IS_FIRST_LAUNCH, true)
        }

        fun savePushToken(pushToken: String) {
            val editor = sharedPreferences!!.edit()
            editor.putString(PUSH_NOTIFICATION_TOKEN, pushToken)
            editor.commit()
        }

        fun getPushToken(): String? {
            return sharedPreferences!!.getString(PUSH_NOTIFICATION_TOKEN, null)
        }

        fun saveThemeColor(themeColor: String?) {
            val editor = sharedPreferences!!.edit()
            editor.putString(THEME_COLOR, themeColor)
            editor.commit()
        }

        /**
         * With no saved color, the default comes from the application's resources; if
         * FCApp.application is null, the default is null.
         */
        fun getThemeColor(): String? {
            return sharedPreferences!!.getString(THEME_COLOR, FCApp.application?.getResources()?.getString(R.color.vermillion))
        }

        fun saveHandledNotification(isHandled: String?) {
            val editor = sharedPreferences!!.edit()
            editor.putString(HANDLED_NOTIFICATION, isHandled)
            editor.commit()
        }

        /**
         * The flag is stored as a string, not a Boolean; with nothing saved, this returns the
         * string "true".
         */
        fun getIsHandledNotification(): String? {
            return sharedPreferences!!.getString(HANDLED_NOTIFICATION, "true")
        }

        fun saveAppIconRes(res: Int) {
            val editor = sharedPreferences!!.edit()
            editor.putInt(APP_ICON, res)
            editor.commit()
        }

        /**
         * Holds a resource ID int and defaults to R.drawable.launch_icon.
         */
        fun getAppIconRes(): Int {
            return sharedPreferences!!.getInt(APP_ICON, R.drawable.launch_icon)
        }

        fun saveMultiTenantEmail(email: String?) {
            val editor = sharedPreferences!!.edit()
            editor.putString(MULTITENANT_EMAIL, email)
            editor.commit()
        }

        fun getMultiTenantEmail(): String? {
            return sharedPreferences!!.getString(MULTITENANT_EMAIL, null)
        }

        fun saveMessagesLabel(messagesLabel: String?) {
            val editor = sharedPreferences!!.edit()
            editor.putString(MESSAGES_LABEL, messagesLabel)
            editor.commit()
        }

        /**
         * Checks that the application and its resources exist before resolving
         * R.string.messaging_center_title; otherwise the default passed is null.
         */
        fun getMessagesLabel(): String {
            return sharedPreferences!!.getString(MESSAGES_LABEL, if (FCApp.application != null && FCApp.application!!.getResources() != null) FCApp.application!!.getResources().getString(R.string.messaging_center_title) else null)
        }

        fun saveSecurityToken(token: String?) {
            val editor = sharedPreferences!!.edit()
            editor.putString(SECURITY_TOKEN, token)
            editor.commit()
        }

        /**
         * Stores an identifier under MULTITENANT_ACTIVITY_TO_LAUCN; getActivityToLaunch returns
         * null until this has run.
         */
        fun saveActivityToLaunch(activityId: String?) {
            val editor = sharedPreferences!!.edit()
            editor.putString(MULTITENANT_ACTIVITY_TO_LAUCN, activityId)
            editor.commit()
        }


        fun getActivityToLaunch(): String? {
            return sharedPreferences!!.getString(MULTITENANT_ACTIVITY_TO_LAUCN, null)
        }

        fun getSecurityToken(): String? {
            return sharedPreferences!!.getString(SECURITY_TOKEN, null)
        }

        /**
         * Stores the count as an Int under NEW_NOTIFICATIONS, which hasNewNotification and
         * getNewNotifications read.
         */
        fun saveNewNotification(numberOfNotifications: Int) {
            val editor = sharedPreferences!!.edit()
            editor.putInt(NEW_NOTIFICATIONS, numberOfNotifications)
            editor.commit()
        }

        /**
         * True only for a positive count: 3 gives true, while 0, a negative value or an unset key
         * (default 0) give false.
         */
        fun hasNewNotification(): Boolean {
            return getNewNotifications() > 0
        }

        fun getNewNotifications(): Int {
            return sharedPreferences!!.getInt(NEW_NOTIFICATIONS, 0)
        }

        fun saveEnabledLocation(hasLocationEnabled: Boolean) {
            val editor = sharedPreferences!!.edit()
            editor.putBoolean(IS_LOCATION_ENABLED, hasLocationEnabled)
            editor.commit()
        }

        /**
         * False until saveEnabledLocation(true) runs.
         */
        fun hasLocationEnabled(): Boolean {
            return sharedPreferences!!.getBoolean(IS_LOCATION_ENABLED, false)
        }

        fun saveEnabledRewards(isRewardsEnabled: Boolean) {
            val editor = sharedPreferences!!.edit()
            editor.putBoolean(IS_REWARDS_ENABLED, isRewardsEnabled)
            editor.commit()
        }

        fun isRewardsEnabled(): Boolean {
            return sharedPreferences!!.getBoolean(IS_REWARDS_ENABLED, false)
        }

        fun saveDismissIconDialog(dismiss: String?) {
            val editor = sharedPreferences!!.edit()
            editor.putString(ICON_DIALOG, dismiss)
            editor.commit()
        }

        /**
         * Returns the string flag, which stays null until saveDismissIconDialog stores one.
         */
        fun getIsDialogIconDismissed(): String? {
            return sharedPreferences!!.getString(ICON_DIALOG, null)
        }

        fun saveReadOnly(isReadOnly: Boolean) {
            val editor = sharedPreferences!!.edit()
            editor.putBoolean(READ_ONLY, isReadOnly)
            editor.commit()
        }

        /**
         * Defaults to false; the readOnly property reads through here.
         */
        fun getReadOnly(): Boolean {
            return sharedPreferences!!.getBoolean(READ_ONLY, false)
        }

        fun saveIsMultitenant(isMultitenant:Boolean){
            val editor = sharedPreferences!!.edit()
            editor.putBoolean(IS_MULTITENANT, isMultitenant)
            editor.commit()
        }

        /**
         * Defaults to false; this also backs the isMultiTenant property.
         */
        fun isMultiTenant():Boolean{
            return sharedPreferences!!.getBoolean(IS_MULTITENANT,false)
        }

        /**
         * Stored as a Long; getLastCheckedTime reads it back with a default of 0L.
         */
        fun setLastCheckedTime(timeMillis: Long) {
            val editor = sharedPreferences!!.edit()
            editor.putLong(LAST_CHECKED_TIME, timeMillis)
            editor.commit()

        }

        fun getLastCheckedTime() : Long {
            return sharedPreferences!!.getLong(LAST_CHECKED_TIME, 0L)
        }

        /**
         * Both coordinates go into one editor and one commit, so they are written together; they
         * are read back through getLat and getLong.
         */
        fun setCoordinate( lat:Float, lng:Float){
            val editor = sharedPreferences!!.edit()
            editor.putFloat(COORDINATE_LAT, lat)
            editor.putFloat(COORDINATE_LNG, lng)
            editor.commit()
        }

        /**
         * Returns 0F when unset, which cannot be told apart from a stored 0.
         */
        fun getLat(): Float {
            return sharedPreferences!!.getFloat(COORDINATE_LAT,0F)
        }

        /**
         * Returns the longitude from COORDINATE_LNG, which also defaults to 0F.
         */
        fun getLong(): Float {
            return sharedPreferences!!.getFloat(COORDINATE_LNG,0F)
        }

        /**
         * Reads NEW_NOTIFICATION_COUNT as a String, defaulting to "0"; a non-String value under
         * that key would make getString throw a ClassCastException.
         */
        fun getNewNotificationCount(): String {
            return sharedPreferences!!.getString(NEW_NOTIFICATION_COUNT,"0")
        }

        /**
         * Writes null to SAVE_PASSWORD, which removes the ciphertext so that getPassword returns
         * null.
         */
        fun removePassword(){
            val editor = sharedPreferences!!.edit()
            editor.putString(SAVE_PASSWORD, null)
            editor.commit()
        }

        fun saveDynamicApiUrl(url: String){
            val editor = sharedPreferences!!.edit()
            editor.putString(DYNAMIC_API_URL, url)
            editor.commit()
        }

        /**
         * Read side of saveDynamicApiUrl; null when unset or after removeDynamicApiUrl.
         */
        fun getDynamicUrl():String?{
            return sharedPreferences!!.getString(DYNAMIC_API_URL, null)
        }

        fun saveDynamicLogoUrl(url: String){
            val editor = sharedPreferences!!.edit()
            editor.putString(DYNAMIC_LOGO_URL, url)
            editor.commit()
        }

        /**
         * Backs the dynamicLogoUrl property; null after removeDynamicApiLogo.
         */
        fun getDynamicLogoUrl():String?{
            return sharedPreferences!!.getString(DYNAMIC_LOGO_URL, null)
        }

        fun saveLoggedOutFromNotification( loggedOut: Boolean){
            val editor = sharedPreferences!!.edit()
            editor.putBoolean(LOGGED_OUT_FROM_NOTIFICATION,loggedOut)
            editor.commit()
        }

        /**
         * False until saveLoggedOutFromNotification(true) runs.
         */
        fun hasLoggedOutFromNotification():Boolean{
            return sharedPreferences!!.getBoolean(LOGGED_OUT_FROM_NOTIFICATION, false)
        }

        fun saveShowedPushNotificationDialog( showed: Boolean){
            val editor = sharedPreferences!!.edit()
            editor.putBoolean(SHOW_NOTIFICATION_DIALOG,showed)
            editor.commit()
        }

        /**
         * False until saveShowedPushNotificationDialog(true) runs.
         */
        fun hasShownPushNotificationDialog():Boolean{
            return sharedPreferences!!.getBoolean(SHOW_NOTIFICATION_DIALOG, false)
        }

    }
}
