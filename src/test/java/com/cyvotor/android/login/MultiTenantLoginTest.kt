/*
 * Robolectric tests for the multi-tenant sign-in flows, run against a stub server started for each
 * test, with the app switched to multi-tenant mode and the device's ANDROID_ID fixed. Tests chain
 * screens by taking each started intent, checking its target class and building the next activity
 * from it, so extras such as username and loginType arrive as the app set them. Mailed magic links
 * and reset links are read back from the stub's debug outbox and opened either by resolving a VIEW
 * intent to LauncherActivity, as the system would, or directly through DeepLinkHelper.processLink.
 * tearDown turns the multi-tenant flag off again and stops whichever server instance is current.
 */
package com.cyvotor.android.login

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.Settings
import android.support.v7.widget.RecyclerView
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.TextView
import butterknife.internal.DebouncingOnClickListener
import com.cyvotor.android.FCApp
import com.cyvotor.android.ScreenSupport
import com.cyvotor.android.activity.ActivityDetailActivity
import com.cyvotor.android.activity.MemberForumActivity
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.helper.DeepLinkHelper
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.helper.UserHelper
import com.cyvotor.android.home.HomeActivity
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.SettingsActivity
import com.cyvotor.stubserver.StubServer
import com.fuelcycle.multitenant.LauncherActivity
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/** Issue 5: multi-tenant intro, manual login, communities, magic link, deep links. */
@RunWith(RobolectricTestRunner::class)
class MultiTenantLoginTest {

    /**
     * A var because some tests stop the server and start a new one on the same port.
     */
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = ScreenSupport.startServer()
        MyPreferences.saveIsMultitenant(true)     // as the multi-tenant host app does
        // A fixed device id; the magic-link test sends deviceId=device-1 when it requests a token,
        // matching this value.
        Settings.Secure.putString(FCApp.application!!.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
    }

    @After
    fun tearDown() {
        MyPreferences.saveIsMultitenant(false)
        server.stop()
    }

    /**
     * Checks that the intent targets the expected class before building it, so a wrong navigation
     * fails on a class-name mismatch rather than later.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent): T {
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Waits for a started intent, since screens start the next one once a server reply arrives,
     * then consumes it, so a second call waits for a further start.
     */
    private fun next(activity: Activity): Intent {
        ScreenSupport.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    private fun click(activity: Activity, id: Int) {
        // ButterKnife's click guard is static and reopened by a posted task that a finished test may have dropped
        DebouncingOnClickListener::class.java.getDeclaredField("enabled").apply { isAccessible = true }.setBoolean(null, true)
        activity.findViewById<View>(id).performClick()
    }

    /**
     * These screens submit through the action bar rather than a button in the form, so entering
     * text is always followed by that tap.
     */
    private fun enter(activity: Activity, id: Int, text: String) {
        activity.findViewById<EditText>(id).setText(text)
        click(activity, R.id.toolbarRightText)     // "Next" in the action bar
    }

    private fun dialogMessage(): String? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * Parses the outbox as JSON and returns the "link" of the last entry in "messages"; throws if
     * nothing was mailed yet.
     */
    private fun lastMailedLink(): String = JsonParser().parse(URL(server.baseUrl + "debug/outbox").readText())
            .asJsonObject.getAsJsonArray("messages").last().asJsonObject.get("link").asString

    /** Android hands a link of the server's mails to the activity whose VIEW filter takes it. */
    private fun openLink(link: String): ActivityController<LauncherActivity> {
        // CATEGORY_BROWSABLE limits the match to filters that accept links opened from a browser.
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        // resolveActivity picks the matching activity; the !! fails the test if no filter takes
        // the link.
        val target = FCApp.application!!.packageManager.resolveActivity(view, 0)!!.activityInfo
        assertEquals(LauncherActivity::class.java.name, target.name)
        // The intent is made explicit for the resolved component; the controller is returned so
        // tests can pause, stop and restart the launcher.
        return Robolectric.buildActivity(LauncherActivity::class.java, view.setClassName(target.packageName, target.name)).setup()
    }

    private fun intro() = Robolectric.buildActivity(MultiTenantIntroActivity::class.java).setup().get()

    /**
     * Opens the password screen directly with a username and the one-community login type,
     * skipping the username step.
     */
    private fun passwordScreen(email: String) = start(MultiTenantPasswordLoginAppActivity::class.java,
            Intent(FCApp.application, MultiTenantPasswordLoginAppActivity::class.java).putExtra("username", email)
                    .putExtra("loginType", LoginType.MULTI_TENANT_PASSWORD_ONE_COMMUNITY.toString()))

    /**
     * Waits until rows are laid out, then clicks the first attached row whose community text
     * equals the name; rows that are not attached, such as those scrolled out of view, are not
     * searched.
     */
    private fun clickCommunity(screen: MultiTenantMultipleCommunitiesActivity, name: String) {
        val list = screen.findViewById<RecyclerView>(R.id.list)
        ScreenSupport.waitFor { list.childCount > 0 }
        (0 until list.childCount).map { list.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.communityTextView).text == name }.performClick()
    }

    @Test
    fun introOpensBothWaysToSignInAndAnimatesTheHat() {
        val controller = Robolectric.buildActivity(MultiTenantIntroActivity::class.java).setup()
        val intro = controller.get()
        click(intro, R.id.magicLinkLayout)
        val magic = shadowOf(intro).nextStartedActivity
        assertEquals(MultiTenantEmailActivity::class.java.name, magic.component!!.className)
        // The two routes share later screens and are told apart by the loginType extra.
        assertEquals("MULTI_TENANT_MAGIC_LINK", magic.getStringExtra("loginType"))
        click(intro, R.id.signInManuallyLayout)
        val manual = shadowOf(intro).nextStartedActivity
        assertEquals(MultiTenantUsernameLoginAppActivity::class.java.name, manual.component!!.className)
        assertEquals("MULTI_TENANT_USERNAME", manual.getStringExtra("loginType"))

        // the timer that plays the hat's animation runs while the window has focus and ends when the screen stops
        controller.windowFocusChanged(true)
        // The presenter's timer is read directly: set once the window has focus, cleared once the
        // screen is paused and stopped.
        assertNotNull(intro.mPresenter.timer)
        controller.pause().stop()
        assertNull(intro.mPresenter.timer)
    }

    @Test
    fun manualLoginFindsTheCommunityAsksItsPasswordAndOpensHome() {
        // The username screen is built from the intent the intro started for manual sign-in.
        val username = start(MultiTenantUsernameLoginAppActivity::class.java, shadowOf(intro().apply {
            click(this, R.id.signInManuallyLayout) }).nextStartedActivity)
        enter(username, R.id.usernameEditText, "nobody@example.com")
        // An unknown address shows the invalid-name dialog and stays on this screen.
        ScreenSupport.waitFor { dialogMessage() == username.getString(R.string.login_invalid_name) }

        // Kept so that a rebuilt API client can be detected after the community is found.
        val endpoints = FuelCycleApi.endpoints
        enter(username, R.id.usernameEditText, "alice@example.com")
        // An address with one community goes straight to the password screen.
        val password = start(MultiTenantPasswordLoginAppActivity::class.java, next(username))
        // The community's name, id, base URL and logo URL are all stored when it is found.
        assertEquals("Cyvotor Insiders", MyPreferences.getMultitenantCommunity())
        assertEquals("1", MyPreferences.getCommunityId())
        assertEquals(server.baseUrl.trimEnd('/'), MyPreferences.getDynamicUrl())
        assertEquals(server.baseUrl + "logo/1.png", MyPreferences.getDynamicLogoUrl())
        // A different endpoints instance shows the client was rebuilt for the community's URL.
        assertNotSame(endpoints, FuelCycleApi.endpoints)
        assertEquals("Enter your password for Cyvotor Insiders",
                password.findViewById<TextView>(R.id.passwordHintTextView).text.toString())

        enter(password, R.id.passwordEditText, "alice123")
        assertEquals(HomeActivity::class.java.name, next(password).component!!.className)
        assertEquals("alice", MyPreferences.getUserName())
    }

    @Test
    fun passwordCanBeShownAndHiddenAgain() {
        val screen = passwordScreen("alice@example.com")
        val field = screen.findViewById<EditText>(R.id.passwordEditText)
        // The first tap reveals the password, the second masks it again.
        click(screen, R.id.passwordMaskIcon)
        assertTrue(field.transformationMethod is HideReturnsTransformationMethod)
        click(screen, R.id.passwordMaskIcon)
        assertTrue(field.transformationMethod is PasswordTransformationMethod)
    }

    @Test
    fun theLauncherOpensTheIntroFollowsTheMailedLinksAndComesBackAfterLogout() {
        MyPreferences.saveIsMultitenant(false)     // a fresh install: the launcher marks the app multi-tenant
        // The launcher's first start is the intro, and it sets the multi-tenant flag.
        val intro = start(MultiTenantIntroActivity::class.java, next(Robolectric.buildActivity(LauncherActivity::class.java).setup().get()))
        assertTrue(MyPreferences.isMultiTenant())
        val email = start(MultiTenantEmailActivity::class.java, shadowOf(intro.apply { click(this, R.id.magicLinkLayout) }).nextStartedActivity)
        enter(email, R.id.emailEditText, "alice@example.com")
        // Requesting a magic link leads to the check-your-email screen and queues a mail with the
        // link.
        start(MultiTenantCheckEmailActivity::class.java, next(email))

        // Opening the mailed link through the launcher logs in and reaches Home.
        assertEquals(HomeActivity::class.java.name, next(openLink(lastMailedLink()).get()).component!!.className)
        // Logged in, a content link started through the launcher opens the activity detail for id
        // 101.
        val launcher = openLink(server.baseUrl + "content/101")
        val detail = next(launcher.get())
        assertEquals(ActivityDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("101", detail.getStringExtra("activityId"))
        launcher.pause().stop().restart()     // back from the activity: Home
        // Restarted after the detail, the launcher starts Home.
        assertEquals(HomeActivity::class.java.name, next(launcher.get()).component!!.className)

        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        click(settings, R.id.logoutText)
        // In multi-tenant mode logout returns to the launcher rather than the single-tenant login.
        assertEquals(LauncherActivity::class.java.name, next(settings).component!!.className)
    }

    /** D5: a forum link opens the forum, and back from it Home, never the launcher's empty screen; logged out, the login. */
    @Test
    fun aForumLinkOpensTheForumThenHomeAndTheLoginWhenLoggedOut() {
        ScreenSupport.loginAs("alice", "alice123")
        // A forum link, resolved to the launcher like any mailed link.
        val launcher = openLink(server.baseUrl + "userContentModule/34")
        assertEquals(MemberForumActivity::class.java.name, next(launcher.get()).component!!.className)
        launcher.pause().stop().restart()     // back from the forum
        assertEquals(HomeActivity::class.java.name, next(launcher.get()).component!!.className)
        // After sending the member Home, the launcher finishes, so back doesn't return to it.
        assertTrue(launcher.get().isFinishing)

        UserHelper.silentlyLogoutUser()
        val loggedOut = openLink(server.baseUrl + "userContentModule/34").get()
        // Logged out, the same link starts the intro and the launcher finishes.
        assertEquals(MultiTenantIntroActivity::class.java.name, next(loggedOut).component!!.className)
        assertTrue(loggedOut.isFinishing)
    }

    @Test
    fun severalCommunitiesAreListedAndThePickedOneAsksItsPasswordAndHomeHasRewards() {
        val intro = start(MultiTenantIntroActivity::class.java, next(Robolectric.buildActivity(LauncherActivity::class.java).setup().get()))
        val username = start(MultiTenantUsernameLoginAppActivity::class.java, shadowOf(intro.apply {
            click(this, R.id.signInManuallyLayout) }).nextStartedActivity)
        // This address belongs to two communities, so a list is shown instead of the password
        // screen.
        enter(username, R.id.usernameEditText, "bob@example.com")
        val communities = start(MultiTenantMultipleCommunitiesActivity::class.java, next(username))
        // Waits until both community names are rendered before picking one.
        ScreenSupport.waitFor { ScreenSupport.visibleTexts(communities).containsAll(listOf("Cyvotor Insiders", "Product Panel")) }
        clickCommunity(communities, "Product Panel")

        val password = start(MultiTenantPasswordLoginAppActivity::class.java, next(communities))
        // Picking the second community stores its id, and the password hint names it.
        assertEquals("2", MyPreferences.getCommunityId())
        assertEquals("Enter your password for Product Panel",
                password.findViewById<TextView>(R.id.passwordHintTextView).text.toString())
        enter(password, R.id.passwordEditText, "bob123")
        val home = start(HomeActivity::class.java, next(password))
        // the community's pre-login settings were fetched with the login: rewards on
        assertNotNull(home.findViewById<BottomNavigationViewEx>(R.id.bottom_navigation).menu.findItem(R.id.navigation_rewards))
    }

    @Test
    fun magicLinkRequestShowsCheckYourEmailAndSeveralCommunitiesAskWhichOne() {
        val email = start(MultiTenantEmailActivity::class.java, shadowOf(intro().apply {
            click(this, R.id.magicLinkLayout) }).nextStartedActivity)
        enter(email, R.id.emailEditText, "alice@example.com")
        start(MultiTenantCheckEmailActivity::class.java, next(email))
        // The mailed link carries the community's number in its path.
        assertTrue(lastMailedLink().contains("/passwordless/1/"))

        // A second email screen is built directly with the magic-link type, without going through
        // the intro.
        val email2 = start(MultiTenantEmailActivity::class.java,
                Intent(FCApp.application, MultiTenantEmailActivity::class.java).putExtra("loginType", "MULTI_TENANT_MAGIC_LINK"))
        // This address has several communities, so the link is mailed only after one is picked;
        // its link then carries that community's number.
        enter(email2, R.id.emailEditText, "dave@example.com")
        val communities = start(MultiTenantMultipleCommunitiesActivity::class.java, next(email2))
        clickCommunity(communities, "Beta Circle")
        start(MultiTenantCheckEmailActivity::class.java, next(communities))
        assertTrue(lastMailedLink().contains("/passwordless/3/"))
    }

    @Test
    fun openMyMailAppShowsTheChooserOfMailApps() {
        val app = FCApp.application!!
        // A fake mail app: its ActivityInfo carries a plain label and the package is installed
        // without any launcher screen.
        val mail = ActivityInfo().apply {
            packageName = "com.example.mail"; name = "com.example.mail.Inbox"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.mail"; nonLocalizedLabel = "Example Mail" }
        }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.mail"; applicationInfo = mail.applicationInfo })
        // Only a mailto VIEW intent resolves to the fake app, which is how the chooser finds mail
        // apps.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.fromParts("mailto", "user@mail.example", null)),
                ResolveInfo().apply { activityInfo = mail })

        val screen = Robolectric.buildActivity(MultiTenantCheckEmailActivity::class.java).setup().get()
        click(screen, R.id.emailButton)
        val chooser = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(chooser.isShowing)
        // The chooser lists exactly the one installed mail app, by its label.
        assertEquals(listOf("Example Mail"), shadowOf(chooser).items.map { it.toString() })
        // 31.19: a mail app with no launcher screen can't be opened: the member stays on this screen
        shadowOf(chooser).clickOnItem(0)
        assertNull(shadowOf(screen).nextStartedActivity)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun magicLinkLogsInAndOpensHomeAndAUsedLinkHasExpired() {
        // Asks the stub for a token directly, with a form body whose email is URL-encoded and
        // whose deviceId matches the ANDROID_ID set in setUp.
        val generate = URL(server.baseUrl + "api/passwordlessToken/generate").openConnection() as HttpURLConnection
        generate.doOutput = true
        generate.outputStream.write("deviceId=device-1&email=alice%40example.com".toByteArray())
        assertEquals(200, generate.responseCode)
        val link = lastMailedLink()

        // A bare Activity hosts the link, so whatever is started comes from processLink alone.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        DeepLinkHelper.processLink(host, link)
        val home = start(HomeActivity::class.java, next(host))
        // Logging in through the link stores a security token.
        assertNotNull(MyPreferences.getSecurityToken())
        assertFalse(home.isFinishing)

        // The same link used a second time after logout has expired: the intro opens with the
        // link_expired toast.
        UserHelper.silentlyLogoutUser()
        val host2 = Robolectric.buildActivity(Activity::class.java).setup().get()
        DeepLinkHelper.processLink(host2, link)
        assertEquals(MultiTenantIntroActivity::class.java.name, next(host2).component!!.className)
        assertEquals(host2.getString(R.string.link_expired), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun forgotPasswordFromTheMultiTenantPasswordScreen() {
        val password = passwordScreen("alice@example.com")
        click(password, R.id.forgotPasswordText)
        // The multi-tenant password screen has its own reset screen.
        val forgot = start(MultiTenantForgotPasswordActivity::class.java, next(password))
        forgot.findViewById<EditText>(R.id.emailEditText).setText("alice@example.com")
        click(forgot, R.id.resetButton)
        ScreenSupport.waitFor { forgot.findViewById<View>(R.id.instructionsLayout).visibility == View.VISIBLE }
        // The reset mail is the last one in the outbox and its link carries a reset token.
        assertTrue(lastMailedLink().contains("resetPassword?token="))
    }

    @Test
    fun contentLinksOpenTheActivityOrForumAndAfterLoginWhenLoggedOut() {
        ScreenSupport.loginAs("alice", "alice123")
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        DeepLinkHelper.processLink(host, server.baseUrl + "content/101")
        // Each link kind opens its own screen with the id passed as the "activityId" extra, forum
        // links included.
        assertEquals("101", next(host).apply { assertEquals(ActivityDetailActivity::class.java.name, component!!.className) }
                .getStringExtra("activityId"))
        DeepLinkHelper.processLink(host, server.baseUrl + "userContentModule/34")
        assertEquals("34", next(host).apply { assertEquals(MemberForumActivity::class.java.name, component!!.className) }
                .getStringExtra("activityId"))

        UserHelper.silentlyLogoutUser()
        val host2 = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Logged out, a content link goes to the intro first.
        DeepLinkHelper.processLink(host2, server.baseUrl + "content/102")
        assertEquals(MultiTenantIntroActivity::class.java.name, next(host2).component!!.className)
        val password = passwordScreen("alice@example.com")
        enter(password, R.id.passwordEditText, "alice123")
        // After logging in, Home itself starts the detail for 102, so the pending link survived
        // the whole login.
        val home = start(HomeActivity::class.java, next(password))
        val detail = next(home)
        assertEquals(ActivityDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("102", detail.getStringExtra("activityId"))
    }

    /** 31.18: a magic-link request for a picked community that fails on the network can be sent again. */
    @Test
    fun aPickedCommunityWhoseMagicLinkFailedCanBePickedAgain() {
        val email = start(MultiTenantEmailActivity::class.java,
                Intent(FCApp.application, MultiTenantEmailActivity::class.java).putExtra("loginType", "MULTI_TENANT_MAGIC_LINK"))
        enter(email, R.id.emailEditText, "dave@example.com")
        val communities = start(MultiTenantMultipleCommunitiesActivity::class.java, next(email))
        // Looked up before the server stops, while the list is already loaded.
        val progress = communities.findViewById<View>(R.id.progressLayout)
        // Only the magic-link request for the picked community runs into the stopped server.
        server.stop()
        clickCommunity(communities, "Beta Circle")
        // Once the request fails, the progress cover is hidden and nothing was started, so the
        // list can be used again.
        ScreenSupport.waitFor { progress.visibility == View.GONE }
        assertNull(shadowOf(communities).peekNextStartedActivity())

        // Back on the same port, so the still-open list reaches it without being rebuilt.
        server = StubServer.start(server.port)
        clickCommunity(communities, "Beta Circle")
        start(MultiTenantCheckEmailActivity::class.java, next(communities))
        assertTrue(lastMailedLink().contains("/passwordless/3/"))
    }

    /** A mailed magic link cut off after its community: the launcher takes it as a link it doesn't know. */
    @Test
    fun aMagicLinkCutOffAfterItsCommunityDoesNotCrashTheLauncher() {
        // A passwordless path with nothing after the community: the launcher starts no screen.
        val launcher = openLink(server.baseUrl + "passwordless/1").get()
        assertNull(shadowOf(launcher).peekNextStartedActivity())
    }
}
