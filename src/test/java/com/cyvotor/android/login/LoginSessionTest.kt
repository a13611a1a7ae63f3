/*
 * Robolectric tests that drive the single-tenant login screens against a stub server started
 * before each test and stopped after it. Each test builds activities directly, types into fields,
 * clicks through a helper that reopens ButterKnife's static click guard, and polls with
 * ScreenSupport.waitFor, because server replies reach the screens asynchronously. Stored login
 * state is checked through MyPreferences, and effects on the server side through the stub's debug
 * outbox or raw HTTP requests. Several tests stop the server and start it again on the same port
 * to simulate a lost session, changed seed data or a server that can't be reached.
 */
package com.cyvotor.android.login

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.TextView
import butterknife.internal.DebouncingOnClickListener
import com.cyvotor.android.FCApp
import com.cyvotor.android.ScreenSupport
import com.cyvotor.android.activity.ActivityDetailActivity
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.home.HomeActivity
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.SettingsActivity
import com.cyvotor.android.profile.UserAddressActivity
import com.cyvotor.android.web.WebContainerActivity
import com.cyvotor.stubserver.StubServer
import com.google.gson.JsonParser
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** Issue 4: single-tenant login, forgot password, "not a member", session recovery, API errors, logout, login guard. */
@RunWith(RobolectricTestRunner::class)
class LoginSessionTest {

    /**
     * A var because some tests replace it with a restarted instance mid-test; tearDown stops
     * whichever instance is current at the end.
     */
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = ScreenSupport.startServer()
    }

    @After
    fun tearDown() {
        // This may be an instance a test restarted on the same port, not the one setUp created.
        server.stop()
    }

    /**
     * Builds and fully sets up the login activity, then waits until animatedLayout is visible;
     * callers read the pre-login theme and rewards settings right after, so this wait is what
     * makes those reads dependable.
     */
    private fun loginScreen(): SingleTenantLoginActivity {
        val login = Robolectric.buildActivity(SingleTenantLoginActivity::class.java).setup().get()
        ScreenSupport.waitFor { login.findViewById<View>(R.id.animatedLayout).visibility == View.VISIBLE }
        return login
    }

    /**
     * Sets the text directly, with no key events; the field's text watchers still see the change.
     */
    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    private fun click(activity: Activity, id: Int) {
        // ButterKnife's click guard is static and reopened by a posted task that a finished test may have dropped
        DebouncingOnClickListener::class.java.getDeclaredField("enabled").apply { isAccessible = true }.setBoolean(null, true)
        activity.findViewById<View>(id).performClick()
    }

    /**
     * Message of the most recent dialog, only while it is still showing; null when there is no
     * dialog, it was dismissed, or it has no android.R.id.message view.
     */
    private fun dialogMessage(): String? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * Raw text of the stub server's debug outbox, fetched over HTTP; tests only search it for a
     * substring.
     */
    private fun outbox(): String = URL(server.baseUrl + "debug/outbox").readText()

    @Test
    fun loginAppliesPreLoginSettingsSavesTheUserAndOpensHome() {
        val login = loginScreen()
        // These values come from the community's pre-login settings and are stored before anyone
        // logs in.
        assertEquals("#1E88E5", MyPreferences.getThemeColor())
        assertTrue(MyPreferences.isRewardsEnabled())
        // The forgot-password link takes the same theme color, compared as a parsed ARGB int.
        assertEquals(Color.parseColor("#1E88E5"), login.findViewById<TextView>(R.id.forgotPasswordText).currentTextColor)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.notMemberText).visibility)

        // a wrong password first: the failed login keeps the community's settings
        type(login, R.id.usernameEditText, "alice")
        type(login, R.id.passwordEditText, "wrong")
        click(login, R.id.loginButton)
        // Waiting for this dialog makes sure the first request has finished before the correct
        // password is sent.
        ScreenSupport.waitFor { dialogMessage() == login.getString(R.string.invalid_password) }
        type(login, R.id.passwordEditText, "alice123")
        click(login, R.id.loginButton)
        // peek leaves the queued intent in place so that nextStartedActivity below can take it.
        ScreenSupport.waitFor { shadowOf(login).peekNextStartedActivity() != null }

        // Home is built from the exact intent the login screen started, so its extras arrive
        // unchanged.
        val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        // The rewards tab exists because the pre-login settings enabled rewards (asserted above).
        assertNotNull(home.findViewById<BottomNavigationViewEx>(R.id.bottom_navigation).menu.findItem(R.id.navigation_rewards))
        assertEquals("alice", MyPreferences.getUserName())
        assertEquals("alice123", MyPreferences.getPassword())
        // Reads MyPreferences' private static sharedPreferences field by reflection to see the
        // stored raw value.
        val prefs = MyPreferences::class.java.getDeclaredField("sharedPreferences").apply { isAccessible = true }
                .get(null) as android.content.SharedPreferences
        // getPassword returns the plain password while the raw PASSWORD entry differs from it, so
        // MyPreferences stores an encoded form and decodes it on read.
        assertNotEquals("alice123", prefs.getString("PASSWORD", null))
    }

    @Test
    fun wrongNameWrongPasswordDeletedAccountAndEmptyFieldShowTheAppsMessages() {
        val login = loginScreen()
        // Counts the dialogs shown so far before clicking, so that only dialogs from this attempt
        // are searched; earlier attempts leave theirs in ShadowDialog's list.
        fun attempt(name: String, password: String, message: Int) {
            type(login, R.id.usernameEditText, name)
            type(login, R.id.passwordEditText, password)
            val shown = ShadowDialog.getShownDialogs().size
            click(login, R.id.loginButton)
            // the presenter's dialog; the bus's API error dialog may come before or after it
            ScreenSupport.waitFor { login.findViewById<View>(R.id.loginButton).isEnabled && ShadowDialog.getShownDialogs().drop(shown)
                    .any { it.findViewById<TextView>(android.R.id.message)?.text?.toString() == login.getString(message) } }
        }
        // An unknown name, a wrong password, the deleted account and an empty password each map to
        // their own string resource.
        attempt("nobody", "x", R.string.invalid_username)
        attempt("alice", "wrong", R.string.invalid_password)
        attempt("carol", "carol123", R.string.invalid_login)
        attempt("alice", "", R.string.username_password_must_be_filled)
        // After all four failures no screen was started and no user name was saved.
        assertNull(shadowOf(login).peekNextStartedActivity())
        assertNull(MyPreferences.getUserName())
    }

    @Test
    fun forgotPasswordSendsTheResetOrShowsTheErrorForAnUnknownAddress() {
        val login = loginScreen()
        click(login, R.id.forgotPasswordText)
        val intent = shadowOf(login).nextStartedActivity
        // The link opens the single-tenant reset screen, built below from that same intent.
        assertEquals(SingleTenantForgotPasswordActivity::class.java.name, intent.component!!.className)
        val forgot = Robolectric.buildActivity(SingleTenantForgotPasswordActivity::class.java, intent).setup().get()

        type(forgot, R.id.emailEditText, "nobody@example.com")
        click(forgot, R.id.resetButton)
        // An unknown address must produce both the generic API error toast and the invalid-name
        // dialog.
        ScreenSupport.waitFor { ShadowToast.getTextOfLatestToast() == forgot.getString(R.string.api_error) }
        ScreenSupport.waitFor { dialogMessage() == forgot.getString(R.string.login_invalid_name) }
        // On failure the instructions stay hidden and the form remains usable for a second try.
        assertEquals(View.GONE, forgot.findViewById<View>(R.id.instructionsLayout).visibility)

        type(forgot, R.id.emailEditText, "alice@example.com")
        click(forgot, R.id.resetButton)
        // On success the form is replaced by the instructions, and the server has queued a mail
        // carrying a reset token.
        ScreenSupport.waitFor { forgot.findViewById<View>(R.id.instructionsLayout).visibility == View.VISIBLE }
        assertEquals(View.GONE, forgot.findViewById<View>(R.id.resetLayout).visibility)
        assertTrue(outbox().contains("resetPassword?token="))
    }

    @Test
    fun notAMemberShowsTheRecruitmentMessageOrOpensTheRecruitmentLink() {
        // A var because the screen is built again after the server restarts with changed data.
        var login = loginScreen()
        click(login, R.id.notMemberText)
        // With no recruitment link in the default seed data, the text only opens this fixed
        // message.
        assertEquals("Membership is by invitation. Ask your community manager for an invite.", dialogMessage())

        // a community that recruits through a web page
        val seed = generateSequence(File("").absoluteFile) { it.parentFile }.map { File(it, "stubs/server/data.json") }.first { it.exists() }
        val data = JsonParser().parse(seed.readText()).asJsonObject
        data.getAsJsonObject("preLogin").getAsJsonObject("loginSettings").addProperty("recruitmentLink", "http://127.0.0.1/join")
        // The changed seed goes to a temp file, leaving the shared seed file untouched for other
        // tests.
        val changed = File.createTempFile("seed", ".json").apply { writeText(data.toString()) }
        server.stop()
        // The same port keeps the app's stored base URL pointing at the server, which now serves
        // the changed seed.
        server = StubServer.start(server.port, changed.path)
        // A new login screen is needed so the pre-login settings are fetched again with the link
        // in them.
        login = loginScreen()
        click(login, R.id.notMemberText)
        val web = shadowOf(login).nextStartedActivity
        assertEquals(WebContainerActivity::class.java.name, web.component!!.className)
        // The recruitment link is handed to the web container as its "url" extra.
        assertEquals("http://127.0.0.1/join", web.getStringExtra("url"))
    }

    @Test
    fun aCallThatFindsNoSessionLogsInAgainAndIsRepeated() {
        ScreenSupport.loginAs("alice", "alice123")
        // A default server started again holds no sessions, so the app's stored session cookie is
        // unknown to it.
        server.stop()
        server = StubServer.start(server.port)     // the server forgot the session
        val screen = Robolectric.buildActivity(UserAddressActivity::class.java).setup().get()
        // The first name appearing shows that the address call succeeded after a fresh login using
        // the stored credentials.
        ScreenSupport.waitFor { screen.findViewById<EditText>(R.id.firstNameEditText).text.toString() == "Alice" }
        assertEquals("alice", MyPreferences.getUserName())
    }

    @Test
    fun aStoredPasswordTheServerRejectsSendsTheMemberToLogin() {
        ScreenSupport.loginAs("alice", "alice123")
        server.stop()
        server = StubServer.start(server.port)     // session gone, and the password was changed elsewhere
        // Replaces the stored password with one the server will reject, so the automatic re-login
        // fails.
        MyPreferences.savePassword("old-password")
        val screen = Robolectric.buildActivity(UserAddressActivity::class.java).setup().get()
        // the login screen opens on the main thread while the network thread forgets the stored login
        ScreenSupport.waitFor { shadowOf(screen).peekNextStartedActivity() != null && MyPreferences.getUserName() == null }
        // On that failure the screen started the login and finished itself; both stored name and
        // password are cleared.
        assertEquals(SingleTenantLoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
        assertNull(MyPreferences.getUserName())
        assertNull(MyPreferences.getPassword())
    }

    @Test
    fun logoutFromSettingsEndsTheSessionAndShowsLogin() {
        // the API client is static and outlives earlier tests' app instances: build it (and its cookie store) for this one
        MyPreferences.saveDynamicApiUrl(server.baseUrl.trimEnd('/'))
        // Rebuilds the client's endpoints from the URL saved just above.
        FuelCycleApi.updateFuelCycleEndpoints()
        ScreenSupport.loginAs("alice", "alice123")
        // The session cookie is captured before logout so it can be replayed against the server
        // afterwards.
        val cookie = FuelCycleApi.cookiesStore!!.cookies.first { it.name == "JSESSIONID" }
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        click(settings, R.id.logoutText)
        ScreenSupport.waitFor { shadowOf(settings).peekNextStartedActivity() != null }

        val next = shadowOf(settings).nextStartedActivity
        assertEquals(SingleTenantLoginActivity::class.java.name, next.component!!.className)
        assertTrue(settings.isFinishing)
        assertNull(MyPreferences.getUserName())
        assertNull(MyPreferences.getPassword())
        // Logout also empties the client's cookie store.
        assertTrue(FuelCycleApi.cookiesStore!!.cookies.isEmpty())
        // the old session no longer works on the server
        val http = URL(server.baseUrl + "api/postLoginSettings").openConnection() as HttpURLConnection
        // Redirects are not followed, so the status seen is the server's own answer.
        http.instanceFollowRedirects = false
        http.setRequestProperty("Cookie", "JSESSIONID=" + cookie.value)
        // A 302 instead of the settings shows the server no longer accepts the old session.
        assertEquals(302, http.responseCode)
    }

    @Test
    fun aScreenOpenedLoggedOutGoesToLoginAndAfterLoginToWhereTheMemberWasGoing() {
        // A push payload for a new activity whose contentId is "101".
        val push = Intent(FCApp.application, HomeActivity::class.java)
                .putExtra("push", """{"campaignId":7,"contentId":"101","campaignType":"NEW_ACTIVITY"}""")
        val home = Robolectric.buildActivity(HomeActivity::class.java, push).setup().get()
        // Logged out, Home immediately starts the login screen.
        val toLogin = shadowOf(home).nextStartedActivity
        assertEquals(SingleTenantLoginActivity::class.java.name, toLogin.component!!.className)

        // A fresh login screen, not one built from toLogin, still sends the member on to 101, so
        // the pending target reaches it by some route other than that intent's extras.
        val login = loginScreen()
        type(login, R.id.usernameEditText, "alice")
        type(login, R.id.passwordEditText, "alice123")
        click(login, R.id.loginButton)
        ScreenSupport.waitFor { shadowOf(login).peekNextStartedActivity() != null }
        val target = shadowOf(login).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, target.component!!.className)
        // The push's contentId becomes the activityId extra on the intent to Home.
        assertEquals("101", target.getStringExtra("activityId"))

        val home2 = Robolectric.buildActivity(HomeActivity::class.java, target).setup().get()
        // Home, given that extra, at once starts the activity detail screen for it.
        val detail = shadowOf(home2).nextStartedActivity
        assertEquals(ActivityDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("101", detail.getStringExtra("activityId"))
    }

    /** 31.57: with the server out of reach the login still comes up, with a message, and logs in once it answers. */
    @Test
    fun aFailedPreLoginStillShowsTheLoginWithAMessage() {
        // Stopped before the screen is built, so the pre-login request fails.
        server.stop()
        val login = loginScreen()
        // The failure shows a toast, hides the progress cover and leaves the login button enabled.
        assertEquals(login.getString(R.string.application_error_msg), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, login.findViewById<View>(R.id.progressBackground).visibility)
        assertTrue(login.findViewById<View>(R.id.loginButton).isEnabled)

        // The same port again, so the screen already built reaches the new instance without being
        // recreated.
        server = StubServer.start(server.port)
        type(login, R.id.usernameEditText, "alice")
        type(login, R.id.passwordEditText, "alice123")
        click(login, R.id.loginButton)
        ScreenSupport.waitFor { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }
}
