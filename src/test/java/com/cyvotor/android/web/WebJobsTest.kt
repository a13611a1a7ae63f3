/*
 * Robolectric tests for the web container screens, the GDPR agreement screen, push messages, links
 * inside HTML text and analytics, run against a stub server. Activities are not started by the
 * framework. A test triggers an app call, takes the resulting Intent from the application's
 * started-activity queue with started(), and builds the activity from that intent itself. The web
 * view's shadow records what it was asked to load. So tests read its last URL or HTML, fetch pages
 * over HTTP with browse() using the cookie manager's cookies, and call the web view client and
 * chrome client callbacks by hand. Server-side effects are checked by reading the stub server's
 * JSON seed through reflection, holding the store's monitor while reading.
 */
package com.cyvotor.android.web

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.TextView
import com.cyvotor.android.ScreenSupport
import com.cyvotor.android.activity.ActivityDetailActivity
import com.cyvotor.android.activity.MemberForumActivity
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.ActionRequired
import com.cyvotor.android.api.model.PushCampaignType
import com.cyvotor.android.api.model.PushNotification
import com.cyvotor.android.helper.HtmlHelper
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.helper.UserHelper
import com.cyvotor.android.helper.WebViewHelper
import com.cyvotor.android.home.HomeActivity
import com.cyvotor.android.library.R
import com.cyvotor.android.login.SingleTenantLoginActivity
import com.cyvotor.android.profile.AdditionalSettingsActivity
import com.cyvotor.android.push.PushMessagingService
import com.cyvotor.android.push.PushNotificationHelper
import com.cyvotor.android.rewards.RewardsFragment
import com.cyvotor.stubserver.StubServer
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.twilio.video.quickstart.activity.VideoActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.TimeZone
import javax.imageio.ImageIO

/** Jobs W1-W6 (web views, GDPR), D1-D4 (push, in-app links) and Y1 (analytics) against the stub server. */
@RunWith(RobolectricTestRunner::class)
class WebJobsTest {

    private lateinit var server: StubServer
    /**
     * Every expected URL is built on this prefix. Tests that need a page on another host use
     * localhost with the server's port, because cookies are kept per host name.
     */
    private val base = "http://127.0.0.1:" + System.getProperty("stub.port", "8089")
    /**
     * A getter, so each use fetches the current application object.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        server = ScreenSupport.startServer()
        resetAppState()
    }

    @After
    fun stop() {
        resetAppState()
        server.stop()
    }

    // MyPreferences and the WebView cookies outlive a test: no member logged in, no pending push, single tenant
    private fun resetAppState() {
        UserHelper.silentlyLogoutUser()
        MyPreferences.saveHandledNotification("true")
        MyPreferences.saveLastNotification(null)
        MyPreferences.saveLoggedOutFromNotification(false)
        MyPreferences.saveIsMultitenant(false)
        MyPreferences.saveReadOnly(false)
        MyPreferences.saveActivityToLaunch(null)
        CookieManager.getInstance().removeAllCookie()
    }

    @Test
    fun webPageOpensWithTheSessionAndItsRedirectResolved() {
        ScreenSupport.loginAs("alice", "alice123")
        val web = openWeb("$base/files/204/desk.mp4")
        ScreenSupport.waitFor { loadedUrl(web) != null }
        // the server sends this file on to another host: the web view loads where it ends up
        assertEquals("http://localhost:${server.port}/raw/204/desk.mp4", loadedUrl(web))
        // The login cookie was handed to the web view's cookie store for the base host;
        // pageOnAnotherHostGetsNoSessionCookie checks the opposite case.
        assertTrue(CookieManager.getInstance().getCookie("$base/files/204").contains("JSESSIONID="))

        // a dead link: the spinner stops and the member is told the page can't be loaded
        val dead = openWeb("$base/pages/gone")
        ScreenSupport.waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.cannot_load_page) }
        // The loading indicator uses the android empty id and must be hidden once the load has
        // failed.
        assertEquals(View.GONE, dead.findViewById<View>(android.R.id.empty).visibility)
    }

    @Test
    fun footerPageOpensInTheLightWebView() {
        ScreenSupport.loginAs("alice", "alice123")
        val settings = Robolectric.buildActivity(AdditionalSettingsActivity::class.java).setup().get()
        footerItem(settings, "Terms of Use").performClick()
        val intent = started(WebContainerActivity::class.java)
        // Footer links open the web container in its light style, marked by this extra.
        assertTrue(intent.getBooleanExtra("light", false))
        val web = Robolectric.buildActivity(WebContainerActivity::class.java, intent).setup().get()
        assertEquals("$base/pages/terms", loadedUrl(web))
        // Fetches the page with the app's cookies to show that the URL handed to the web view
        // serves the expected text.
        assertTrue(browse(loadedUrl(web)!!).contains("Be kind"))
        footerItem(settings, "Privacy Policy").performClick()
        // The privacy item hands its URL straight to the web container.
        assertEquals("$base/privacy", started(WebContainerActivity::class.java).getStringExtra("url"))
    }

    @Test
    fun overlayFooterPageShowsItsHtml() {
        ScreenSupport.loginAs("alice", "alice123")
        val settings = Robolectric.buildActivity(AdditionalSettingsActivity::class.java).setup().get()
        footerItem(settings, "FAQ").performClick()
        val web = Robolectric.buildActivity(WebContainerActivity::class.java, started(WebContainerActivity::class.java)).setup().get()
        // The FAQ item supplies HTML rather than a URL, so it is read from the shadow's last
        // loadData call.
        val loaded = shadowOf(webView(web)).lastLoadData
        assertEquals("text/html", loaded.mimeType)
        assertTrue(loaded.data.contains("Earn points by taking part in activities."))
    }

    @Test
    fun finishedSurveyIsDetectedAndReportedBack() {
        ScreenSupport.loginAs("bob", "bob123")
        val (web, url) = openSurvey()
        // The survey page's own script answers "not finished", so the screen stays open.
        pageFinished(web, browse(url))
        assertFalse(web.isFinishing)
        // the member fills in the form and submits it
        pageFinished(web, browse("$base/survey", "surveyId=401&q0=Toast&q1=Never"))
        assertTrue(web.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(web).resultCode)
        assertTrue(shadowOf(web).resultIntent.getBooleanExtra("finishedSurvey", false))
        assertEquals(url, shadowOf(web).resultIntent.getStringExtra("url"))
        // The server now reports the survey as completed for this member.
        assertTrue(browse(url).contains("You have already completed this survey."))
    }

    @Test
    fun fileChosenInAWebPageIsHandedToThePage() {
        ScreenSupport.loginAs("alice", "alice123")
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val web = openWeb("$base/pages/terms")
        var chosen: Array<Uri>? = null
        var answered = false
        // Resets answered on each call so that every pick waits for its own callback. It opens the
        // chooser through the chrome client, taps the photo option and returns a real 40x30 PNG to
        // the screen as the picker's result.
        fun pickPhoto(resultCode: Int) {
            answered = false
            shadowOf(webView(web)).webChromeClient.onShowFileChooser(webView(web), ValueCallback { chosen = it; answered = true }, null)
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.textPickPhoto).performClick()
            val pick = started(null)
            assertEquals(Intent.ACTION_PICK, pick.action)
            // A real, non-empty image file, so the size check below has something to measure.
            val photo = File.createTempFile("photo", ".png").also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) }
            shadowOf(web).receiveResult(pick, resultCode, Intent().setData(Uri.fromFile(photo)))
            ScreenSupport.waitFor { answered }
        }
        pickPhoto(Activity.RESULT_OK)
        assertEquals(1, chosen!!.size)
        // The page receives a path to a file that has content, not an empty one.
        assertTrue(File(chosen!![0].path!!).length() > 0)
        // backing out of the picker answers the page with no file; the next pick hands only its own file
        pickPhoto(Activity.RESULT_CANCELED)
        assertNull(chosen)
        pickPhoto(Activity.RESULT_OK)
        assertEquals(1, chosen!!.size)
    }

    @Test
    fun gdprAgreementIsAcceptedOnceWithMoreInfoAndBackAsking() {
        // loginAs returns the intent for home. This member has not accepted GDPR, so home starts
        // the agreement screen, which the next line takes from the queue.
        val home = Robolectric.buildActivity(HomeActivity::class.java, ScreenSupport.loginAs("bob", "bob123")).setup().get()
        val intent = started(GPDRWebContainerActivity::class.java)
        val gdpr = Robolectric.buildActivity(GPDRWebContainerActivity::class.java, intent).setup().get()
        assertTrue(shadowOf(webView(gdpr)).lastLoadData.data.contains("We store your answers"))

        gdpr.onBackPressed()
        val ask = quitDialog()
        // The negative button of the quit dialog keeps the member on the agreement screen.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertFalse(gdpr.isFinishing)

        gdpr.findViewById<View>(R.id.moreInfoButton).performClick()
        assertEquals("$base/privacy", started(WebContainerActivity::class.java).getStringExtra("url"))

        gdpr.findViewById<View>(R.id.acceptButton).performClick()
        ScreenSupport.waitFor { gdpr.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(gdpr).resultCode)
        // Accepting updates the member's record on the server.
        assertTrue(state { user(it, "bob")["gdprAccepted"].asBoolean })
        // Hands the agreement result back to home, which must then start a screen other than the
        // agreement again.
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, shadowOf(gdpr).resultIntent)
        assertNotEquals(GPDRWebContainerActivity::class.java.name, started(null).component?.className)
        val settings = FuelCycleApi.endpoints.postLogin(320, 470).toBlocking().first().data!!
        // A fresh login no longer reports the GDPR agreement as the required action.
        assertNotEquals(ActionRequired.GDPR_AGREEMENT, settings.actionRequired)
    }

    @Test
    fun pushTokenIsRegisteredWithTheTimeZone() {
        ScreenSupport.loginAs("alice", "alice123")
        MyPreferences.savePushNoticationsEnabled(true)
        service().onNewToken("token-a1")
        val zone = TimeZone.getDefault().id
        // Token registration runs in the background, so this polls the server's record for the
        // token.
        ScreenSupport.waitFor { state { user(it, "alice").getAsJsonObject("pushTokens")?.has("token-a1") == true } }
        state {
            assertEquals(zone, user(it, "alice").getAsJsonObject("pushTokens").getAsJsonObject("token-a1")["timeZone"].asString)
            // The time zone is stored both on the token and on the member.
            assertEquals(zone, user(it, "alice")["timeZone"].asString)
        }
    }

    @Test
    fun deliveredPushIsReported() {
        ScreenSupport.loginAs("alice", "alice123")
        service().onMessageReceived(message(push(71, PushCampaignType.HOME_PAGE)))
        // Polls until the server's record for campaign 71 lists it as delivered.
        ScreenSupport.waitFor { campaign(71, "delivered").contains(1) }
        // Receiving a push leaves it unhandled until the notification is tapped.
        assertFalse(PushNotificationHelper.isNotificationHandled())
        // The notification is posted under the campaign id, with the push's title and body.
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(71)
        assertEquals("News", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Have a look", posted.extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun tappedPushOpensItsTargetAndIsReportedOpened() {
        ScreenSupport.loginAs("alice", "alice123")
        Robolectric.buildActivity(HomeActivity::class.java, delivered(push(72, PushCampaignType.NEW_ACTIVITY, "101"))).setup()
        // A new-activity push sends home on to the activity's detail screen, carrying the push's
        // content id.
        assertEquals("101", started(ActivityDetailActivity::class.java).getStringExtra("activityId"))
        ScreenSupport.waitFor { campaign(72, "opened").contains(1) }

        val home = Robolectric.buildActivity(HomeActivity::class.java, delivered(push(73, PushCampaignType.REWARDS))).setup().get()
        // A rewards push makes home show the rewards tab, and that push is also reported as
        // opened.
        ScreenSupport.waitFor { home.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is RewardsFragment }
        ScreenSupport.waitFor { campaign(73, "opened").contains(1) }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)     // real text layout: the tap finds the link where it is drawn
    fun linksInHtmlTextOpenTheirScreens() {
        ScreenSupport.loginAs("alice", "alice123")
        val intent = Intent(app, ActivityDetailActivity::class.java).putExtra("activityId", "101").putExtra("isModContent", true)
        val detail = Robolectric.buildActivity(ActivityDetailActivity::class.java, intent).setup().get()
        var text: TextView? = null
        // Finds the TextView holding the link text and waits until it has a layout, which tapLink
        // needs to work out where the link is drawn.
        ScreenSupport.waitFor { text = findText(detail.window.decorView, "the trips activity"); text?.layout != null }
        tapLink(text!!, "the trips activity")
        assertEquals("102", started(ActivityDetailActivity::class.java).getStringExtra("activityId"))

        // Swaps in three links: a forum link on the community host, a mail link with an encoded
        // subject and a link to an outside site.
        text!!.text = HtmlHelper.fromHtml("<a href=\"$base/userContentModule/34\">forum</a> <a href=\"mailto:team@example.com?subject=Tide%20tables&body=Hello\">mail</a> <a href=\"https://example.org/page\">site</a>")
        ScreenSupport.waitFor { text!!.layout != null }
        tapLink(text!!, "forum")
        assertEquals("34", started(MemberForumActivity::class.java).getStringExtra("activityId"))
        tapLink(text!!, "mail")
        // The mail link starts a chooser; the mail intent itself sits in its EXTRA_INTENT, with
        // the subject's %20 decoded to a space.
        val mail = started(null).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
        assertEquals("team@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0])
        assertEquals("Tide tables", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        tapLink(text!!, "site")
        // A link to an outside host opens in the web container with its URL unchanged.
        assertEquals("https://example.org/page", started(WebContainerActivity::class.java).getStringExtra("url"))
    }

    @Test
    fun analyticsEventsAndProfileReachMixpanel() {
        val homeIntent = ScreenSupport.loginAs("alice", "alice123")
        val web = openWeb("$base/pages/terms")
        ScreenSupport.waitFor { loadedUrl(web) != null }
        // Home stops the tracker when it stops: the library flushes to its endpoint, the stub server
        Robolectric.buildActivity(HomeActivity::class.java, homeIntent).setup().pause().stop()
        // Flushing reaches the stub server asynchronously, so this waits up to 20000 ms for both a
        // web view event and a profile update.
        ScreenSupport.waitFor(20000) { events().any { it["event"].asString == "Web View" } && people().isNotEmpty() }
        val login = events().first { it["event"].asString == "User Logged In" }
        // The login event is tied to the member id "1", the same id the profile update below
        // carries.
        assertEquals("1", login.getAsJsonObject("properties")["distinct_id"].asString)
        val page = events().first { it["event"].asString == "Web View" }.getAsJsonObject("properties")
        assertEquals("$base/pages/terms", page["\$url"].asString)
        assertEquals("Link", page["\$web_view_type"].asString)
        assertTrue(people().any { it["\$distinct_id"].asString == "1" && it.getAsJsonObject("\$set")?.get("Username")?.asString == "alice" })
    }

    // ---- branches

    @Test
    fun unfinishedSurveyCancelledChooserAndQuittingGdpr() {
        ScreenSupport.loginAs("bob", "bob123")
        val (survey, url) = openSurvey()
        // The script says the survey is unfinished. Leaving by back then cancels the screen, and
        // the server does not record a completion.
        pageFinished(survey, browse(url))
        survey.onBackPressed()
        assertTrue(survey.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(survey).resultCode)
        assertFalse(browse(url).contains("already completed"))

        var answered = false
        // Starts as a non-null empty array, so the null check below shows that the callback really
        // received null.
        var chosen: Array<Uri>? = arrayOf()
        val web = openWeb("$base/pages/terms")
        shadowOf(webView(web)).webChromeClient.onShowFileChooser(webView(web), ValueCallback { chosen = it; answered = true }, null)
        // Cancelling the chooser dialog must still answer the page, with no file.
        ShadowDialog.getLatestDialog().cancel()
        ScreenSupport.waitFor { answered }
        assertNull(chosen)

        // Builds the agreement screen directly with inline HTML, without a login.
        val gdpr = Robolectric.buildActivity(GPDRWebContainerActivity::class.java,
                Intent(app, GPDRWebContainerActivity::class.java).putExtra("htmlData", "<p>Agreement</p>")).setup().get()
        gdpr.onBackPressed()
        // Confirming the quit dialog closes the screen without RESULT_OK.
        quitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ScreenSupport.waitFor { gdpr.isFinishing }
        assertNotEquals(Activity.RESULT_OK, shadowOf(gdpr).resultCode)
    }

    @Test
    fun pushWhileLoggedOutForAnotherCommunityAndForAVideo() {
        // logged out: the push waits for the login, then opens its activity and is reported
        Robolectric.buildActivity(HomeActivity::class.java, delivered(push(74, PushCampaignType.NEW_ACTIVITY, "101"))).setup()
        // With nobody logged in, home sends the member to the login screen first.
        started(SingleTenantLoginActivity::class.java)
        val afterLogin = ScreenSupport.loginAs("alice", "alice123")
        // The intent that loginAs returns after logging in still carries the push's activity id.
        assertEquals("101", afterLogin.getStringExtra("activityId"))
        ScreenSupport.waitFor { campaign(74, "opened").contains(1) }

        // A video push opens the video screen with the room and token from the push.
        val video = PushNotificationHelper.getNotificationIntent(app, push(75, PushCampaignType.VIDEO).apply { twillioRoom = "room-9"; twillioToken = "tw-token" })
        assertEquals(VideoActivity::class.java.name, video.component?.className)
        assertEquals("room-9", video.getStringExtra("room"))
        assertEquals("tw-token", video.getStringExtra("token"))

        MyPreferences.saveIsMultitenant(true)
        MyPreferences.saveCommunityId("1")
        // The app is multitenant on community "1" and the push is for community "2". The tap goes
        // to the launcher with the logged-out flag, and the member is logged out.
        val other = PushNotificationHelper.getNotificationIntent(app, push(76, PushCampaignType.HOME_PAGE).apply { communityId = "2" })
        assertEquals("com.fuelcycle.multitenant.LauncherActivity", other.component?.className)
        assertTrue(other.getBooleanExtra("loggedOutFromNotification", false))
        assertFalse(UserHelper.isUserLoggedIn())
    }

    // ---- helpers

    private fun push(campaignId: Int, type: PushCampaignType, contentId: String? = null) = PushNotification().apply {
        // Every push shares this title and body, which deliveredPushIsReported checks on the
        // posted notification.
        this.campaignId = campaignId; campaignType = type; this.contentId = contentId; title = "News"; body = "Have a look"
    }

    private fun service() = Robolectric.buildService(PushMessagingService::class.java).create().get()

    /** The push as the push service hands it over: its fields as the message's data. */
    private fun message(push: PushNotification) =
            RemoteMessage(Bundle().apply { Gson().toJsonTree(push).asJsonObject.entrySet().forEach { putString(it.key, it.value.asString) } })

    /** The push reaches the app's messaging service, and its notification is tapped: the intent that the tap opens. */
    private fun delivered(push: PushNotification): Intent {
        // The service posts the notification under the campaign id. Sending its content intent
        // stands in for the tap, and home is the screen that intent starts.
        service().onMessageReceived(message(push))
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(push.campaignId!!).contentIntent.send()
        return started(HomeActivity::class.java)
    }

    private fun openWeb(url: String): WebContainerActivity {
        // A plain activity gives showWebsite something to start the web container from; the
        // container is then built from the queued intent.
        val launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
        WebViewHelper.showWebsite(launcher, url)
        return Robolectric.buildActivity(WebContainerActivity::class.java, started(WebContainerActivity::class.java)).setup().get()
    }

    private fun openSurvey(): Pair<WebContainerActivity, String> {
        val launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
        WebViewHelper.showSurvey(launcher, "/survey?surveyId=401")
        val web = Robolectric.buildActivity(WebContainerActivity::class.java, started(WebContainerActivity::class.java)).setup().get()
        // The survey path passed in is relative; the container resolves it against the base URL.
        assertEquals("$base/survey?surveyId=401", loadedUrl(web))
        return Pair(web, loadedUrl(web)!!)
    }

    private fun webView(activity: Activity): WebView = activity.findViewById(R.id.webview)

    /**
     * Null until the web view has been asked to load a URL.
     */
    private fun loadedUrl(activity: Activity): String? = shadowOf(webView(activity)).lastLoadedUrl

    /** The web view finished loading [html]: the app asks the page whether the survey is complete; the page's script answers. */
    private fun pageFinished(activity: Activity, html: String) {
        val webView = webView(activity)
        // Replays start and finish for the URL the web view was last given, which makes the app
        // ask the page whether the survey is done.
        val url = shadowOf(webView).lastLoadedUrl
        shadowOf(webView).webViewClient.onPageStarted(webView, url, null)
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        // Finds a script of the form function name(){return value;} in the page. group 1 is the
        // function the app must call, and group 2 is the value returned to the app's callback.
        val script = Regex("function (\\w+)\\(\\)\\{return (\\w+);\\}").find(html)!!
        assertEquals(script.groupValues[1] + "();", shadowOf(webView).lastEvaluatedJavascript)
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue(script.groupValues[2])
    }

    /** Fetches a page as the web view would, with the cookies the app gave it. */
    private fun browse(url: String, form: String? = null): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        // Sends the same cookies as the web view would, so the server sees the logged-in session.
        CookieManager.getInstance().getCookie(url)?.let { connection.setRequestProperty("Cookie", it) }
        // With a form body, doOutput and the written body make HttpURLConnection send a POST
        // instead of a GET.
        if (form != null) {
            connection.doOutput = true
            connection.outputStream.use { it.write(form.toByteArray()) }
        }
        return connection.inputStream.bufferedReader().readText()
    }

    private fun quitDialog(): AlertDialog {
        var dialog: Dialog? = null
        // Polls until the latest dialog is a showing AlertDialog, then checks that it is the GDPR
        // quit prompt.
        ScreenSupport.waitFor { dialog = ShadowDialog.getLatestDialog(); dialog is AlertDialog && dialog!!.isShowing }
        assertEquals(app.getString(R.string.gpdr_alert), dialog!!.findViewById<TextView>(android.R.id.message).text.toString())
        return dialog as AlertDialog
    }

    private fun footerItem(settings: Activity, title: String): View {
        val list = settings.findViewById<RecyclerView>(R.id.list)
        var item: View? = null
        ScreenSupport.waitFor {
            // Looks through the list's current children for the row whose text matches the title;
            // the poll retries until the rows are bound.
            item = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.itemTextView).text == title }
            item != null
        }
        return item!!
    }

    /** The next started activity of the class (or the next one at all for null); others started before it are skipped. */
    private fun started(cls: Class<*>?): Intent {
        var found: Intent? = null
        ScreenSupport.waitFor {
            // Drains the queue inside one poll, dropping intents for other classes. found outlives
            // the poll, so a match already taken is kept on retries.
            while (found == null) {
                val next = shadowOf(app).nextStartedActivity ?: break
                if (cls == null || next.component?.className == cls.name) found = next
            }
            found != null
        }
        return found!!
    }

    private fun findText(view: View, text: String): TextView? {
        // Depth-first; returns the first TextView whose text contains the string.
        if (view is TextView && view.text.contains(text)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i), text)?.let { return it }
        return null
    }

    /** A finger taps the link's text where the text's layout draws it. */
    private fun tapLink(view: TextView, label: String) {
        // One character into the label, so the tap lands inside the link span rather than on its
        // edge. For example, a label at index 0 gives offset 1.
        val offset = view.text.indexOf(label) + 1
        val line = view.layout.getLineForOffset(offset)
        val x = view.layout.getPrimaryHorizontal(offset) + view.totalPaddingLeft
        // Vertically, the midpoint of the line; both coordinates add the view's total padding,
        // since the layout is measured from inside it.
        val y = (view.layout.getLineTop(line) + view.layout.getLineBottom(line)) / 2f + view.totalPaddingTop
        // A down and an up at the same point make a tap.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
    }

    // ---- the stub server's state

    private fun <T> state(read: (JsonObject) -> T): T {
        // Reads the server's private store, and its seed JsonObject, through reflection.
        val store = StubServer::class.java.getDeclaredField("store").apply { isAccessible = true }.get(server)
        val seed = store.javaClass.getDeclaredField("seed").apply { isAccessible = true }.get(store) as JsonObject
        // Holds the store's monitor while reading, so the read runs under the store object's lock.
        synchronized(store) { return read(seed) }
    }

    /**
     * Throws if no seeded member has that username.
     */
    private fun user(seed: JsonObject, name: String) = seed.getAsJsonArray("users").map { it.asJsonObject }.first { it["username"].asString == name }

    private fun campaign(id: Int, what: String): List<Int> = state { seed ->
        seed.getAsJsonObject("pushCampaigns")?.getAsJsonObject("$id")?.getAsJsonArray(what)?.map { it.asInt } ?: emptyList()
    }

    private fun events() = analytics("events")

    private fun people() = analytics("people")

    private fun analytics(kind: String): List<JsonObject> = state { seed ->
        seed.getAsJsonObject("analytics")?.getAsJsonArray(kind)?.map { it.asJsonObject } ?: emptyList()
    }

    /** 31.13, 31.39: a link to the community's host whose content part has no numeric id after it opens as a web page. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun hostLinksWithoutANumericIdOpenAsWebPages() {
        ScreenSupport.loginAs("alice", "alice123")
        val intent = Intent(app, ActivityDetailActivity::class.java).putExtra("activityId", "101").putExtra("isModContent", true)
        val detail = Robolectric.buildActivity(ActivityDetailActivity::class.java, intent).setup().get()
        var text: TextView? = null
        ScreenSupport.waitFor { text = findText(detail.window.decorView, "the trips activity"); text?.layout != null }
        // Neither link has a numeric id after its content part, so each opens in the web container
        // with its URL as written.
        text!!.text = HtmlHelper.fromHtml("<a href=\"$base/content/breakfast-ideas\">ideas</a> <a href=\"$base/userContentModule\">forums</a>")
        ScreenSupport.waitFor { text!!.layout != null }
        tapLink(text!!, "ideas")
        assertEquals("$base/content/breakfast-ideas", started(WebContainerActivity::class.java).getStringExtra("url"))
        tapLink(text!!, "forums")
        assertEquals("$base/userContentModule", started(WebContainerActivity::class.java).getStringExtra("url"))
    }

    @Test
    fun pageOnAnotherHostGetsNoSessionCookie() {
        ScreenSupport.loginAs("alice", "alice123")
        val elsewhere = "http://localhost:${server.port}"
        val web = openWeb("$elsewhere/pages/terms")
        ScreenSupport.waitFor { loadedUrl(web) != null }
        // localhost is a different host name from the base, so the login cookie is not set for it.
        assertFalse(CookieManager.getInstance().getCookie(elsewhere)?.contains("JSESSIONID") == true)
    }

    @Test
    fun pageKeepsItsContentWhenTheScreenIsRecreated() {
        ScreenSupport.loginAs("alice", "alice123")
        val settings = Robolectric.buildActivity(AdditionalSettingsActivity::class.java).setup().get()
        footerItem(settings, "FAQ").performClick()
        val controller = Robolectric.buildActivity(WebContainerActivity::class.java, started(WebContainerActivity::class.java)).setup()
        // Recreating the screen must not add the page fragment a second time: the back stack keeps
        // one entry, the HTML is still loaded, and one back press finishes the screen.
        controller.recreate()
        val web = controller.get()
        assertEquals(1, web.supportFragmentManager.backStackEntryCount)
        assertTrue(shadowOf(webView(web)).lastLoadData.data.contains("Earn points by taking part in activities."))
        web.onBackPressed()
        assertTrue(web.isFinishing)
    }
}
