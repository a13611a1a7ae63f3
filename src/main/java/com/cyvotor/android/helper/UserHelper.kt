/*
 * Keeps login state in MyPreferences and tears it down. A login counts as present when credentials
 * or a token are stored. Logout runs in a fixed chain: the server logout call, then
 * logoutCompleted, then silentlyLogoutUser, then resetUserAndPassword. That chain clears stored
 * values and cookies, finishes the current activity and opens the login screen. Pre-login settings
 * from the server go into the same preferences.
 */
package com.cyvotor.android.helper

import android.app.Activity
import android.content.Intent
import com.cyvotor.android.FCApp
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.PreLogin
import com.cyvotor.android.login.SingleTenantLoginActivity

class UserHelper {
    companion object {

        // Property form of isUserLoggedIn(), for the callers that read it as a property
        val isUserLoggedIn: Boolean
            @JvmName("isUserLoggedInValue") get() = isUserLoggedIn()

        fun isUserLoggedIn(): Boolean {
            // A user counts as logged in with both a user name and a password stored, or with a
            // security token alone.
            return (MyPreferences.getUserName() != null && MyPreferences.getPassword() != null) || MyPreferences.getSecurityToken() != null
        }

        fun logoutUser(activity: Activity) {
            // Local state is cleared only after a successful server logout; on an error the stack
            // trace is printed and the user stays logged in.
            FuelCycleApi.run { FuelCycleApi.endpoints.logout() }.subscribe ( {
                logoutCompleted(activity)
            }
            ) {
                it.printStackTrace()
            }
        }

        fun silentlyLogoutUser() {
            resetUserAndPassword()
            MyPreferences.removeDynamicApiUrl()
            MyPreferences.removeDynamicApiLogo()
            BusProvider.clearObjects()

            MyPreferences.saveLoggedOutFromNotification(false)

            // clear all cookies
            val cookieJar = PersistentCookieStore(FCApp.getApplication())
            cookieJar.cookies.clear()
        }

        internal fun logoutCompleted(activity: Activity) {
            val intent = Intent()
            // The multi-tenant launcher is named by a class name string, not a class reference.
            if (MyPreferences.isMultiTenant) {
                intent.setClassName(activity, "com.fuelcycle.multitenant.LauncherActivity")
            } else {
                intent.setClass(activity, SingleTenantLoginActivity::class.java)
            }
            // Stored credentials are cleared before the next activity starts, so isUserLoggedIn()
            // already returns false there.
            silentlyLogoutUser()
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
            // The started activity receives the loggedOut extra set to true.
            intent.putExtra("loggedOut", true)
            activity.startActivity(intent)
        }

        fun resetUserAndPassword() {
            Logger.i("FuelCycleApi", "resetting username and password")
            MyPreferences.removePassword()
            MyPreferences.removeUserName()
            MyPreferences.removeSecurityToken()
            // Besides the credentials, it also clears community, notification and dialog values
            // and turns rewards off.
            MyPreferences.saveDismissIconDialog(null)
            MyPreferences.saveMultitenantCommunity(null)
            MyPreferences.saveCommunityId(null)
            MyPreferences.saveLastNotification(null)
            MyPreferences.saveHandledNotification(null)
            MyPreferences.saveEnabledRewards(false)
        }

        fun processPreLoginSettings(preLogin: PreLogin) {
            MyPreferences.saveThemeColor(preLogin.loginSettings?.linkColor)
            // The rewards flag changes only when the server sends one, while the theme color is
            // saved even when it is null.
            if (preLogin.loginSettings?.rewardsEnabled != null) {
                MyPreferences.saveEnabledRewards(preLogin.loginSettings?.rewardsEnabled!!)
            }
        }
    }
}
