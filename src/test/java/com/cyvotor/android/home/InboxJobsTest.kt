/*
 * Robolectric tests that drive the announcements and notifications tabs of HomeActivity, the
 * support message center and the message composer against a running StubServer, checking views,
 * started intents, dialogs, toasts and the server's own records. Each test starts with a fresh
 * server and a cleared login from startServer, logs in through ScreenSupport, builds the screens
 * with Robolectric and polls with waitFor until their asynchronous loads land. Tests that need
 * other data call reseed before logging in, which replaces the running server with one loaded from
 * an edited copy of the seed file. started() hands over the next intent an activity started, so
 * tests read intents in the order the screens launched them.
 */
package com.cyvotor.android.home

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import butterknife.internal.DebouncingOnClickListener
import com.cyvotor.android.ScreenSupport
import com.cyvotor.android.ScreenSupport.waitFor
import com.cyvotor.android.activity.ActivityDetailActivity
import com.cyvotor.android.annoucments.AnnouncementsFragment
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.comments.CommentsActivity
import com.cyvotor.android.gallery.GalleryActivity
import com.cyvotor.android.helper.ConfigHelper
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.helper.UserHelper
import com.cyvotor.android.library.R
import com.cyvotor.android.login.SingleTenantLoginActivity
import com.cyvotor.android.messaging_center.MessageCenterActivity
import com.cyvotor.android.messaging_center.MessageComposerActivity
import com.cyvotor.android.messaging_center.WebviewDialogFragment
import com.cyvotor.android.notifications.NotificationsFragment
import com.cyvotor.android.profile.SettingsActivity
import com.cyvotor.stubserver.StubServer
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpCookie
import java.net.URI

/** Issue 12: announcements, notifications and the support messages (legacy client), against the stub server. */
@RunWith(RobolectricTestRunner::class)
class InboxJobsTest {

    /**
     * Reassigned by reseed and by tests that restart the stub, so stopServer always stops
     * whichever instance is current.
     */
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        // The server must be up before anything else, since login and every screen below talk to
        // it.
        server = ScreenSupport.startServer()
        switchUser()
        // The read-only flag and the two dialog flags live in preferences, which a test can
        // change; resetting them keeps Home from opening with the push prompt or the app icon
        // dialog over the tabs.
        MyPreferences.saveReadOnly(false)
        MyPreferences.saveShowedPushNotificationDialog(true)
        MyPreferences.saveDismissIconDialog("true")
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Forgets the stored login (kept across tests): the launcher would otherwise go straight to Home with it. */
    private fun switchUser() {
        UserHelper.resetUserAndPassword()
        // With rewards enabled Home has five bottom tabs, so position 3 is Notifications and
        // position 4 is Announcements in the tests below.
        MyPreferences.saveEnabledRewards(true)
        MyPreferences.saveDismissIconDialog("true")
    }

    /** Restarts the server on its port with the seed (stubs/server/data.json) first changed by [edit]. */
    private fun reseed(edit: (JsonObject) -> Unit) {
        // Stopped first so the new instance can take the same port.
        server.stop()
        // Walks up parent directories from the working directory until the seed file is found, so
        // the path does not depend on which directory the test runner starts in below it.
        var dir = File("").absoluteFile
        while (!File(dir, "stubs/server/data.json").exists()) dir = dir.parentFile
        // Parsed into a mutable JsonObject so that edit can add or replace members in place before
        // it is written out.
        val seed = JsonParser().parse(File(dir, "stubs/server/data.json").readText()).asJsonObject
        edit(seed)
        // The edited seed goes to a temporary file that is deleted when the JVM exits.
        val file = File.createTempFile("seed", ".json").apply { writeText(seed.toString()); deleteOnExit() }
        // The port comes from the stub.port system property, defaulting to 8089, and the second
        // argument points the stub at the edited seed.
        server = StubServer.start(System.getProperty("stub.port", "8089").toInt(), file.path)
    }

    /**
     * Robolectric's nextStartedActivity removes the intent it returns, so each call waits for a
     * start that no earlier call has consumed.
     */
    private fun started(activity: Activity): Intent {
        var intent: Intent? = null
        waitFor { intent = shadowOf(activity).nextStartedActivity; intent != null }
        return intent!!
    }

    /** Home of the member with the bottom tab at [position] shown. */
    private fun homeTab(user: String, password: String, position: Int): HomeActivity {
        switchUser()
        // loginAs returns the intent Home is built with; building Home also runs its post-login
        // requests.
        val home = Robolectric.buildActivity(HomeActivity::class.java, ScreenSupport.loginAs(user, password)).setup().get()
        // Example: homeTab(user, password, 3) shows Notifications and 4 shows Announcements, given
        // the five tabs set up by switchUser.
        home.findViewById<BottomNavigationViewEx>(R.id.bottom_navigation).setCurrentItem(position)
        // Waits only until the tab's fragment has a view, not until its data has loaded; callers
        // wait for their rows themselves.
        waitFor { home.supportFragmentManager.findFragmentById(R.id.fragmentContainer)?.view != null }
        return home
    }

    /** The notifications list once it shows [count] rows, and the text of each row. */
    private fun notifications(home: HomeActivity, count: Int): Pair<ListView, List<String>> {
        // Looked up on the activity, so the Notifications tab must already be shown.
        val list = home.findViewById<ListView>(R.id.list_view_notification)
        waitFor { list.adapter.count == count + 1 }    // and the loading footer
        // getView with a null convertView builds a new row for each position, so the texts do not
        // depend on which rows are on screen.
        return list to (0 until count).map { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.txt_notification).text.toString() }
    }

    private fun messageCenter(): MessageCenterActivity = Robolectric.buildActivity(MessageCenterActivity::class.java).setup().get()

    private fun rows(center: Activity): List<View> {
        // Rows are the direct children of messages_layout in display order, so index 0 is the top
        // message.
        val layout = center.findViewById<ViewGroup>(R.id.messages_layout)
        return (0 until layout.childCount).map { layout.getChildAt(it) }
    }

    /**
     * Subject first, message text second, so two rows compare as plain pairs.
     */
    private fun subjectAndText(row: View) =
            row.findViewById<TextView>(R.id.subject_textview).text.toString() to row.findViewById<TextView>(R.id.message_textview).text.toString()

    /** N1: the announcements tab lists them newest first under the community's label; one opens with its text. */
    @Test
    fun readAndOpenAnnouncements() {
        // Position 4 is Announcements.
        val home = homeTab("alice", "alice123", 4)
        val list = home.findViewById<RecyclerView>(R.id.list)
        // Waits for the laid-out children as well as the adapter, so getChildAt(0) below returns a
        // real row.
        waitFor { list.adapter!!.itemCount == 2 && list.childCount == 2 }
        val texts = ScreenSupport.visibleTexts(home)
        assertTrue(texts.contains("Announcements"))
        // Newest first is checked by the order in which the two titles appear among the visible
        // texts.
        assertTrue(texts.indexOf("Maintenance") < texts.indexOf("New rewards!"))
        list.getChildAt(0).performClick()
        val open = started(home)
        // The top row, Maintenance, opens announcement 602 as mod content.
        assertEquals(ActivityDetailActivity::class.java.name to "602", open.component!!.className to open.getStringExtra("activityId"))
        assertTrue(open.getBooleanExtra("isModContent", false))
        // Built from the very intent the row started, so this also checks that the id it carries
        // loads the announcement's text.
        val detail = Robolectric.buildActivity(ActivityDetailActivity::class.java, open).setup().get()
        waitFor { ScreenSupport.visibleTexts(detail).contains("Short downtime on Sunday night.") }
    }

    /** N2: my notifications read as sentences about what others did on my things, newest first. */
    @Test
    fun readMyNotifications() {
        val home = homeTab("alice", "alice123", 3)
        // Six notifications, the same six the alice seed gives Home's alert count.
        val (_, texts) = notifications(home, 6)
        assertEquals(listOf("bob liked Hello everyone in Member lounge", "bob commented on Hello everyone in Member lounge",
                "bob commented on a file in Best summer trip", "bob rated a file 5 stars in Best summer trip"), texts.take(4))
        assertTrue(ScreenSupport.visibleTexts(home).contains("Notifications"))
    }

    /** N3: a notification opens what it is about: a forum post, a comment in its thread, a file, a liked activity. */
    @Test
    fun openWhatANotificationIsAbout() {
        val home = homeTab("alice", "alice123", 3)
        val (list, _) = notifications(home, 6)
        // Clicks a row by position with no view and id 0, then waits for the intent that click
        // started.
        val open = { row: Int -> list.performItemClick(null, row, 0L); started(home) }
        val post = open(0)
        assertEquals(ActivityDetailActivity::class.java.name to "111", post.component!!.className to post.getStringExtra("activityId"))
        assertFalse(post.getBooleanExtra("isModContent", true))
        // Row 3 is the rating on a file; the gallery gets attachment 201 as an int extra, not a
        // string.
        val file = open(3)
        assertEquals(GalleryActivity::class.java.name to 201, file.component!!.className to file.getIntExtra("attachmentId", 0))
        // Row 4 is a reply to alice's comment: the thread opens on activity 101, parent comment
        // 301, comment 303.
        val reply = open(4)
        assertEquals(CommentsActivity::class.java.name, reply.component!!.className)
        assertEquals(listOf("101", "301", "303"), listOf("activityId", "parentCommentId", "commentId").map { reply.getStringExtra(it) })
        val thread = Robolectric.buildActivity(CommentsActivity::class.java, reply).setup().get()
        waitFor { ScreenSupport.visibleTexts(thread).contains("Sounds healthy! Which berries?") }
        // there the moderator's reply can be flagged and mine answered
        val top = thread.findViewById<RecyclerView>(R.id.list).getChildAt(0)
        top.findViewById<RecyclerView>(R.id.subCommentsList).getChildAt(0).findViewById<View>(R.id.dotsImageView).performClick()
        // The dots button opens an AlertDialog menu; its first item leads to a second dialog whose
        // positive button ends with comment 303 flagged.
        val menu = ShadowDialog.getLatestDialog() as AlertDialog
        menu.listView.performItemClick(null, 0, 0L)
        // The confirmation is a new dialog, so the test waits until the latest dialog is no longer
        // the menu.
        waitFor { ShadowDialog.getLatestDialog() !== menu }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Polls the server itself, since the flag is only known to have stuck once the API reports
        // it.
        waitFor { FuelCycleApi.endpoints.getContentComment("303").toBlocking().first().data!!.comment!!.isFlagged }
        top.findViewById<View>(R.id.replyTextView).performClick()
        // Replying from the top comment makes comment 301 the parent of the sent text.
        thread.findViewById<TextView>(R.id.editTextMessage).text = "@moderator Blueberries"
        thread.findViewById<View>(R.id.sendImageView).performClick()
        // The replying-to bar hides once the send has gone through.
        waitFor { thread.findViewById<View>(R.id.replyingToCommentLayout).visibility == View.GONE }
        // The new comment must exist on the server under parent 301, not only on screen.
        assertTrue(FuelCycleApi.endpoints.getContentComments("101", "date", 0, 50).toBlocking().first().data!!.comments!!.any { it.message == "@moderator Blueberries" && it.parentId == 301 })

        // bob likes the moderator's activity: the moderator's newest notification opens it as a mod activity
        switchUser()
        // Logged in as bob so the like below is recorded as his.
        ScreenSupport.loginAs("bob", "bob123")
        FuelCycleApi.endpoints.likeContent("104").toBlocking().first()
        val moderator = homeTab("moderator", "mod123", 3)
        val modList = moderator.findViewById<ListView>(R.id.list_view_notification)
        // More than one adapter item means at least one notification besides the loading footer.
        waitFor { modList.adapter.count > 1 }
        modList.performItemClick(null, 0, 0L)
        var activity: Intent? = null
        // Drains started intents until one for ActivityDetailActivity appears, skipping any others
        // the screen started first.
        waitFor { activity = shadowOf(moderator).nextStartedActivity; activity?.component?.className == ActivityDetailActivity::class.java.name }
        assertEquals("104", activity!!.getStringExtra("activityId"))
        assertTrue(activity!!.getBooleanExtra("isModContent", false))
    }

    /** N3: bob's notification of alice's like opens the gallery at that photo (the second of the trip). */
    @Test
    fun fileNotificationOpensTheGalleryAtThatFile() {
        ScreenSupport.loginAs("alice", "alice123")
        // alice likes attachment 202 of activity 102, which gives bob a new notification at the
        // top of his list.
        FuelCycleApi.endpoints.likeContentAttachment("102", "202").toBlocking().first()
        val bob = homeTab("bob", "bob123", 3)
        val bobList = bob.findViewById<ListView>(R.id.list_view_notification)
        waitFor { bobList.adapter.count > 1 }
        bobList.performItemClick(null, 0, 0L)
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java, started(bob)).setup().get()
        // The pager's counter shows the second of two photos.
        waitFor { ScreenSupport.visibleTexts(gallery).contains("2 of 2") }
        var rounds = 0
        // waitFor calls the block on each poll, so counting calls lets 25 polling rounds pass
        // before the assertion, giving a late load of the first photo's comments time to show.
        waitFor { ++rounds > 25 }
        assertFalse(ScreenSupport.visibleTexts(gallery).contains("Beautiful colours.")) // the first photo's comments
    }

    /** M1: Settings' "contact moderator" opens my support messages, newest first, with author, subject and text. */
    @Test
    fun readMySupportMessages() {
        ScreenSupport.loginAs("alice", "alice123")
        // Butter Knife's DebouncingOnClickListener ignores clicks while its static enabled flag is
        // false; setting it to true lets the click below through whatever earlier clicks left it
        // at.
        DebouncingOnClickListener::class.java.getDeclaredField("enabled").apply { isAccessible = true }.setBoolean(null, true)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.messagesLayout).performClick()
        // The center is built from the intent Settings started.
        val center = Robolectric.buildActivity(MessageCenterActivity::class.java, started(settings)).setup().get()
        waitFor { rows(center).size == 2 }
        // The moderator's reply is newer than alice's question, so it is listed first.
        assertEquals(listOf("Rewards" to "It was made this week. Thank you!", "Rewards" to "When will my donation be made?"), rows(center).map { subjectAndText(it) })
        assertEquals(listOf("moderator", "alice"), rows(center).map { it.findViewById<TextView>(R.id.username_textview).text.toString() })
        assertTrue(ScreenSupport.visibleTexts(center).containsAll(listOf("Messages", "View attachment")))
        // The progress bar is hidden once the messages have loaded.
        assertEquals(View.GONE, center.findViewById<View>(R.id.progressBar).visibility)
    }

    /** M2: a message's attachment opens in the viewer of its type: an image, a video handed on to a player, a page. */
    @Test
    fun openMessageAttachments() {
        reseed { seed ->
            val messages = seed.getAsJsonObject("support").getAsJsonArray("messages")
            // Adds message 803 with a video and 804 with a page; their timestamps are a fixed base
            // minus the id, so 803 is one millisecond newer than 804 and is listed above it.
            for ((id, file) in listOf(803 to ("/media/support/howto.mp4" to "video"), 804 to ("/pages/terms" to "page")))
                messages.add(JsonParser().parse("""{"id": $id, "threadUserId": 1, "fromUserId": 3, "timestamp": ${1713000000000 - id},
                    "subject": "Help", "message": "See $id", "attachments": [{"fileUrl": "${file.first}", "type": "${file.second}"}]}"""))
        }
        ScreenSupport.loginAs("alice", "alice123")
        val center = messageCenter()
        // Two seeded messages plus the two added ones.
        waitFor { rows(center).size == 4 }
        val open = { row: Int ->
            rows(center)[row].findViewById<View>(R.id.message_attachment_btn).performClick()
            var web: WebView? = null
            waitFor { web = center.fragmentManager.fragments.filterIsInstance<WebviewDialogFragment>().lastOrNull()?.view?.findViewById(R.id.survey_webview); web != null }
            center.fragmentManager.fragments.filterIsInstance<WebviewDialogFragment>().forEach { it.dismiss() }
            web!!
        }
        val base = ConfigHelper.getBaseUrl()
        // The attachment's fileUrl is a path, and the viewer loads it against the base URL.
        assertEquals(base + "/media/support/receipt.png", shadowOf(open(0)).lastLoadedUrl)
        val video = open(2)
        assertEquals(base + "/media/support/howto.mp4", shadowOf(video).lastLoadedUrl)
        // Calling the web view client directly stands in for the page asking to load the video;
        // the center then hands the URL on to another app with ACTION_VIEW.
        shadowOf(video).webViewClient.shouldOverrideUrlLoading(video, base + "/media/support/howto.mp4")
        val player = started(center)
        assertEquals(Intent.ACTION_VIEW to base + "/media/support/howto.mp4", player.action to player.dataString)
        assertEquals(base + "/pages/terms", shadowOf(open(3)).lastLoadedUrl)
    }

    /** M3: a new message with a chosen subject is sent and the open center lists it first; an empty one is stopped. */
    @Test
    fun writeNewMessage() {
        ScreenSupport.loginAs("alice", "alice123")
        // A first center is opened, loaded and destroyed; the final check shows that a destroyed
        // center does not take in the sent message.
        val closed = Robolectric.buildActivity(MessageCenterActivity::class.java).setup()
        waitFor { rows(closed.get()).size == 2 }
        closed.pause().stop().destroy()
        val center = messageCenter()
        waitFor { rows(center).size == 2 }
        center.findViewById<View>(R.id.new_message_button).performClick()
        val composer = Robolectric.buildActivity(MessageComposerActivity::class.java, started(center)).setup().get()
        val subjects = composer.findViewById<Spinner>(R.id.subject_spinner)
        // Four subjects once the composer has loaded them.
        waitFor { subjects.adapter?.count == 4 }
        // Position 1 is the subject Technical problem, as the listed row shows below.
        subjects.setSelection(1)
        // Submitted with no text, the composer shows an alert and stays open.
        composer.findViewById<View>(R.id.submit_btn).performClick()
        assertEquals(composer.getString(R.string.form_cannot_be_empty), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        assertFalse(composer.isFinishing)

        composer.findViewById<TextView>(R.id.message_edittext).text = "The app logs me out"
        composer.findViewById<View>(R.id.submit_btn).performClick()
        // Sending finishes the composer and the open center reloads to three rows.
        waitFor { composer.isFinishing && rows(center).size == 3 }
        assertEquals(composer.getString(R.string.message_sent), ShadowToast.getTextOfLatestToast())
        assertEquals("Technical problem" to "The app logs me out", subjectAndText(rows(center)[0]))
        // waitFor fails on timeout, so a condition that is never true just waits about a second;
        // runCatching drops that failure, and the count below then shows no second copy arrived.
        runCatching { waitFor(1000) { false } }
        assertEquals(3, rows(center).size)
        assertEquals(2, rows(closed.get()).size)
    }

    /** The legacy calls log in again when the session has expired and repeat the request; Home logs out when that fails. */
    @Test
    fun expiredSessionLogsInAgain() {
        ScreenSupport.loginAs("alice", "alice123")
        FuelCycleApi.endpoints.logout().toBlocking().first()     // the server forgets the session, the app keeps its cookie
        val center = messageCenter()
        waitFor { rows(center).size == 2 }

        // The session is dropped again before the composer loads its subjects, so that call also
        // has to log in again.
        FuelCycleApi.endpoints.logout().toBlocking().first()
        center.findViewById<View>(R.id.new_message_button).performClick()
        val composer = Robolectric.buildActivity(MessageComposerActivity::class.java, started(center)).setup().get()
        waitFor { composer.findViewById<Spinner>(R.id.subject_spinner).adapter?.count == 4 }
        // Dropped once more before sending, so the send itself meets an expired session.
        FuelCycleApi.endpoints.logout().toBlocking().first()
        composer.findViewById<TextView>(R.id.message_edittext).text = "Sent once"
        composer.findViewById<View>(R.id.submit_btn).performClick()
        waitFor { rows(center).size == 3 }
        // Exactly one copy shows that the request repeated after logging in again was not posted
        // twice.
        assertEquals(1, rows(center).count { subjectAndText(it).second == "Sent once" })

        // a legacy screen whose new login failed sends Home "session expired": Home logs out and shows the login
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent(center, HomeActivity::class.java).putExtra("action", "session expired")).setup().get()
        // Home answers the session-expired action by starting the login screen and clearing the
        // stored login.
        assertEquals(SingleTenantLoginActivity::class.java.name, started(home).component!!.className)
        assertFalse(UserHelper.isUserLoggedIn())
    }

    /** N1, N2, M1 with nothing to show: each list says so. */
    @Test
    fun emptyListsSaySo() {
        reseed { seed ->
            seed.add("announcements", JsonArray())
            seed.add("events", JsonArray())
            seed.getAsJsonObject("support").add("messages", JsonArray())
        }
        val home = homeTab("alice", "alice123", 4)
        // Position 4 first, then position 3, each showing its own empty text.
        waitFor { ScreenSupport.visibleTexts(home).contains("No announcements to display.") }
        home.findViewById<BottomNavigationViewEx>(R.id.bottom_navigation).setCurrentItem(3)
        waitFor { ScreenSupport.visibleTexts(home).contains(home.getString(R.string.no_notifications_to_display)) }
        val center = messageCenter()
        // The message center shows its empty layout and hides the list's parent layout.
        waitFor { center.findViewById<View>(R.id.messages_empty_layout).visibility == View.VISIBLE }
        assertEquals(View.GONE, center.findViewById<View>(R.id.messages_parent_layout).visibility)
    }

    /** M2: a message whose attachments list is empty is listed without an attachment. */
    @Test
    fun messageWithAnEmptyAttachmentsListIsListed() {
        reseed { seed ->
            seed.getAsJsonObject("support").getAsJsonArray("messages").add(JsonParser().parse("""{"id": 805, "threadUserId": 1,
                "fromUserId": 3, "timestamp": 1713000000000, "subject": "Help", "message": "No file", "attachments": []}"""))
        }
        ScreenSupport.loginAs("alice", "alice123")
        val center = messageCenter()
        waitFor { rows(center).size == 3 }
        assertEquals("Help" to "No file", subjectAndText(rows(center)[2]))
        // The added message is the third row; its attachment view is hidden.
        assertEquals(View.GONE, rows(center)[2].findViewById<View>(R.id.message_attachment_view).visibility)
    }

    /** M2: the web view gets the session cookie, named, for the app's own host only, not for an attachment elsewhere. */
    @Test
    fun attachmentElsewhereGetsNoSessionCookie() {
        // A URL on localhost at the stub's port; the assertion below expects no cookie stored for
        // it.
        val elsewhere = "http://localhost:" + System.getProperty("stub.port", "8089")
        reseed { seed ->
            seed.getAsJsonObject("support").getAsJsonArray("messages").add(JsonParser().parse("""{"id": 806, "threadUserId": 1,
                "fromUserId": 3, "timestamp": 1713000000000, "subject": "Help", "message": "Elsewhere",
                "attachments": [{"fileUrl": "$elsewhere/media/support/receipt.png", "type": "image"}]}"""))
        }
        ScreenSupport.loginAs("alice", "alice123")
        // All cookies are cleared, so any cookie found afterwards was set when an attachment
        // dialog opened.
        CookieManager.getInstance().removeAllCookie()
        val center = messageCenter()
        waitFor { rows(center).size == 3 }
        val open = { row: Int ->
            rows(center)[row].findViewById<View>(R.id.message_attachment_btn).performClick()
            waitFor { center.fragmentManager.fragments.filterIsInstance<WebviewDialogFragment>().lastOrNull()?.view != null }
            center.fragmentManager.fragments.filterIsInstance<WebviewDialogFragment>().forEach { it.dismiss() }
        }
        // Row 2 is the added message whose attachment points at the localhost URL.
        open(2)
        assertNull(CookieManager.getInstance().getCookie(elsewhere))
        // Row 0's attachment is on the base URL, which does get the session cookie.
        open(0)
        assertTrue(CookieManager.getInstance().getCookie(ConfigHelper.getBaseUrl()).contains("JSESSIONID="))
    }

    /** M1: the server also keeps other cookies (a load balancer's): the legacy calls send them with the session. */
    @Test
    fun legacyCallsSendEveryCookie() {
        ScreenSupport.loginAs("alice", "alice123")
        // Three extra cookies are stored for the base URL next to the session cookie; the center
        // must still load its two rows with all of them sent.
        for (name in listOf("AWSALB", "lang", "tz")) FuelCycleApi.cookiesStore!!.add(URI(ConfigHelper.getBaseUrl()), HttpCookie(name, "1"))
        val center = messageCenter()
        waitFor { rows(center).size == 2 }
    }

    /** M3: a message that could not be sent can be sent again. */
    @Test
    fun unsentMessageCanBeSentAgain() {
        ScreenSupport.loginAs("alice", "alice123")
        val center = messageCenter()
        waitFor { rows(center).size == 2 }
        center.findViewById<View>(R.id.new_message_button).performClick()
        val composer = Robolectric.buildActivity(MessageComposerActivity::class.java, started(center)).setup().get()
        waitFor { composer.findViewById<Spinner>(R.id.subject_spinner).adapter?.count == 4 }
        // The server stops only after the subjects have loaded, so it is the send that fails.
        server.stop()
        composer.findViewById<TextView>(R.id.message_edittext).text = "Are you there?"
        val submit = composer.findViewById<View>(R.id.submit_btn)
        submit.performClick()
        // After the failed send the button is enabled again with full opacity and the composer
        // stays open, so the message can be sent again.
        waitFor { submit.isEnabled }
        assertEquals(1.0f, submit.alpha)
        assertFalse(composer.isFinishing)
    }

    /** N2: notifications that can't be loaded stop the spinner and say so. */
    @Test
    fun notificationsThatFailToLoadSaySo() {
        val home = homeTab("alice", "alice123", 4)
        // Announcements load first, so Home has settled before the server stops.
        waitFor { ScreenSupport.visibleTexts(home).contains("Maintenance") }
        server.stop()
        home.findViewById<BottomNavigationViewEx>(R.id.bottom_navigation).setCurrentItem(3)
        var notifications: View? = null
        // Waits for the Notifications fragment itself, not whatever fragment held the container
        // before.
        waitFor { notifications = (home.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? NotificationsFragment)?.view; notifications != null }
        val progress = notifications!!.findViewById<View>(R.id.progressBar)
        // Loading must stop even though the request failed, and the latest toast reports the
        // error.
        waitFor { progress.visibility == View.GONE }
        assertEquals(home.getString(R.string.api_error), ShadowToast.getTextOfLatestToast())
    }

    /** N1 with the network down: the announcements tab stops loading and says that something went wrong. */
    @Test
    fun announcementsLoadFailureStopsTheProgress() {
        // Starts on Explore, so the announcements are requested only after the server has stopped.
        val home = homeTab("alice", "alice123", 0)
        server.stop()
        home.findViewById<BottomNavigationViewEx>(R.id.bottom_navigation).setCurrentItem(4)
        var announcements: AnnouncementsFragment? = null
        waitFor { announcements = home.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? AnnouncementsFragment; announcements?.view != null }
        // showedToast matches any toast shown with that text, not only the latest one.
        waitFor { announcements!!.progressBar.visibility == View.GONE && ShadowToast.showedToast(home.getString(R.string.api_error)) }
    }
}
