/*
 * Drives the activity detail screen through Robolectric against a freshly started stub server.
 * Each test logs in through the real login screen, builds the detail or Home screen, taps views as
 * a member would, and runs the main looper until the asynchronous loads show. Results are checked
 * on screen, through visible texts, visibility and drawable resource ids, and in the activity's
 * stored state, read back through content(...) or the API. Screens the app starts are not run;
 * their intents are read back, and their results are fed in with receiveResult, while activity
 * controllers drive the lifecycle order by hand.
 */
package com.cyvotor.android.activity

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.cyvotor.android.ScreenSupport
import com.cyvotor.android.activity.ActivityScreens.app
import com.cyvotor.android.activity.ActivityScreens.content
import com.cyvotor.android.activity.ActivityScreens.detail
import com.cyvotor.android.activity.ActivityScreens.find
import com.cyvotor.android.activity.ActivityScreens.pause
import com.cyvotor.android.activity.ActivityScreens.started
import com.cyvotor.android.activity.ActivityScreens.tap
import com.cyvotor.android.activity.ActivityScreens.texts
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.AvailableDateTimeStatus
import com.cyvotor.android.api.model.FileType
import com.cyvotor.android.api.model.UploadStatus
import com.cyvotor.android.comments.CommentsActivity
import com.cyvotor.android.gallery.FullImageActivity
import com.cyvotor.android.gallery.GalleryActivity
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.home.HomeActivity
import com.cyvotor.android.library.R
import com.cyvotor.android.web.WebContainerActivity
import com.cyvotor.stubserver.StubServer
import com.twilio.video.quickstart.activity.VideoActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Issue 7: the activity detail screen, its surveys, description blocks and video sessions, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class ActivityDetailTest {

    private lateinit var server: StubServer

    @Before
    fun startServer() {
        // The start also clears the app's process-wide preferences, cookies, bus registrations and
        // click debouncing, so every test begins as a fresh install.
        server = ScreenSupport.startServer()
        // Set after the reset so each test starts as a member who may post. The read-only test
        // waits for its login to turn this back to true.
        MyPreferences.saveReadOnly(false)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /**
     * Home is built from the very intent the login screen started, so it opens with whatever the
     * login put into it, as on a device.
     */
    private fun homeOf(user: String, password: String): HomeActivity =
            Robolectric.buildActivity(HomeActivity::class.java, ScreenSupport.loginAs(user, password)).setup().get()

    /** A1: from Home's list to the detail of an activity with all its parts. */
    @Test
    fun openActivityFromHome() {
        val home = homeOf("alice", "alice123")
        tap(home, "Your usual breakfast")
        // Builds the detail screen from the intent read back from Home, so it opens with what the
        // tap on the row put into that intent.
        val detail = Robolectric.buildActivity(ActivityDetailActivity::class.java, started(home, ActivityDetailActivity::class.java)).setup().get()
        // Comments, surveys and media arrive as separate loads return. Waiting for one text of
        // each means the later assertions do not race the network threads.
        ScreenSupport.waitFor { texts(detail).containsAll(listOf("View Comments (4)", "Breakfast survey", "Add media")) }
        val shown = texts(detail)
        assertTrue(shown.containsAll(listOf("Your usual breakfast", "Take the survey", "View this Text File")))
        assertTrue(shown.any { it.endsWith("by moderator") })
        assertTrue(shown.any { it.contains("We want to learn about breakfast") })
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.likeButton).visibility)
        // For this activity the flag stays hidden. The flag test opens a member's post with false
        // and finds the flag shown there.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.flagButton).visibility)
        // The thumbnail loads on its own after the texts, so it gets a separate wait; a non-null
        // drawable means the image was set.
        ScreenSupport.waitFor { detail.findViewById<ImageView>(R.id.thumbnailImageView).drawable != null }
    }

    /** A2: a required survey not taken opens by itself; finishing it marks it taken, leaving it closes the activity. */
    @Test
    fun requiredSurveyOpensByItself() {
        // Only the logged-in session matters here, so the intent the login returns is dropped and
        // the detail is built directly.
        ScreenSupport.loginAs("moderator", "mod123")
        val first = detail("101", true).get()
        val survey = started(first, WebContainerActivity::class.java, true)
        assertEquals(WebContainerActivity::class.java.name, survey.component!!.className)
        // The survey screen gets the survey's address; its query names survey 401, the required
        // survey of activity 101.
        assertTrue(survey.getStringExtra("url")!!.endsWith("/survey?surveyId=401"))
        ScreenSupport.waitFor { texts(first).contains("Breakfast survey") }
        // Before any result comes back, the survey is not shown as taken.
        assertFalse(texts(first).contains("Completed"))
        // the survey screen reports it finished (its own intent with finishedSurvey, as WebViewHelper returns it)
        shadowOf(first).receiveResult(survey, Activity.RESULT_OK, Intent(survey).putExtra("finishedSurvey", true))
        // The result marks the survey taken, and the label then appears twice among the visible
        // texts.
        ScreenSupport.waitFor { texts(first).count { it == "Completed" } == 2 }
        // A finished survey must not close the detail screen; only leaving an untaken one does, as
        // the second screen below shows.
        assertFalse(first.isFinishing)
        // backing out of a block's page afterwards leaves the activity open
        ActivityScreens.tapLayoutOf(first, "View this Text File", R.id.actionLayout)
        // The text block also opens a web screen, and RESULT_CANCELED from it must not be mistaken
        // for leaving the survey.
        shadowOf(first).receiveResult(started(first, WebContainerActivity::class.java, true), Activity.RESULT_CANCELED, null)
        assertFalse(first.isFinishing)

        // A new screen of the same activity again starts a web screen by itself. Cancelling that
        // one finishes the activity.
        val second = detail("101", true).get()
        shadowOf(second).receiveResult(started(second, WebContainerActivity::class.java, true), Activity.RESULT_CANCELED, null)
        assertTrue(second.isFinishing)
        // its load ends before the server stops (a failed load shows a dialog on the screen)
        ScreenSupport.waitFor { second.findViewById<View>(R.id.loadingProgressBar).visibility == View.GONE }
    }

    /** A3: a survey row of the list opens that survey. */
    @Test
    fun takeSurveyFromTheList() {
        ScreenSupport.loginAs("alice", "alice123")
        val detail = detail("102", true).get()
        ScreenSupport.waitFor { texts(detail).contains("Trip feedback") }
        // The first child of the surveys list is the row of the only survey checked here, survey
        // 402.
        val row = detail.findViewById<RecyclerView>(R.id.surveysList).getChildAt(0)
        row.findViewById<View>(R.id.actionLayout).performClick()
        val survey = started(detail, WebContainerActivity::class.java, true)
        assertEquals(WebContainerActivity::class.java.name, survey.component!!.className)
        assertTrue(survey.getStringExtra("url")!!.endsWith("/survey?surveyId=402"))
    }

    /** A4: each kind of description block shows and opens what it links to. */
    @Test
    fun descriptionBlocksOfEachType() {
        ScreenSupport.loginAs("alice", "alice123")
        val breakfast = detail("101", true).get()
        ScreenSupport.waitFor { texts(breakfast).contains("View this Text File") }
        assertTrue(texts(breakfast).contains("We want to learn about breakfast. See the trips activity too."))
        ActivityScreens.tapLayoutOf(breakfast, "View this Text File", R.id.actionLayout)
        // A file block passes the file's address in the url extra, ending in its path on the
        // server.
        assertTrue(started(breakfast, WebContainerActivity::class.java, true).getStringExtra("url")!!.endsWith("/media/docs/guide.txt"))

        val desk = detail("104", true).get()
        val blocks = desk.findViewById<RecyclerView>(R.id.descriptionBlocksList)
        // Activity 104 has three blocks: a rich-text block, an image and a video. The wait ensures
        // the RecyclerView has laid out all three children before they are indexed.
        ScreenSupport.waitFor { blocks.childCount == 3 }
        ActivityScreens.tapLayoutOf(desk, "Tap to view", R.id.actionLayout)
        // A rich-text block hands its HTML to the web screen in htmlData, not as a url.
        assertTrue(started(desk, WebContainerActivity::class.java, true).getStringExtra("htmlData")!!.contains("natural light"))
        blocks.getChildAt(1).findViewById<View>(R.id.imageView).performClick()
        val image = started(desk, FullImageActivity::class.java)
        assertEquals(FullImageActivity::class.java.name, image.component!!.className)
        // The image block passes its path exactly as stored, relative, with no server prefix.
        assertEquals("/media/gallery/desk2.png", image.getStringExtra("url"))
        // The third block is a video: its play icon shows, and a tap opens the file itself in a
        // web screen.
        assertEquals(View.VISIBLE, blocks.getChildAt(2).findViewById<View>(R.id.videoIcon).visibility)
        blocks.getChildAt(2).findViewById<View>(R.id.imageView).performClick()
        assertTrue(started(desk, WebContainerActivity::class.java, true).getStringExtra("url")!!.endsWith("/files/204/desk.mp4"))
    }

    /** As a member rates: a tap on the folded stars opens them, then a tap on the wanted star (1 to 5). */
    private fun rate(detail: Activity, star: Int) {
        val seekBar = detail.findViewById<SeekBar>(R.id.seekBar)
        // The first tap lands near the seekbar's left edge at 5,5 only to unfold the stars. The
        // pause lets that finish before the second tap is aimed.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5f, 5f, 0))
        pause(1500)
        // For star 5: (5 - 0.5) * 100 / 5 = 90, and 90 * 5 / 100 = 4.5 falls inside star 5. For
        // star 1 the progress is 10, giving 0.5.
        val progress = (star - 0.5f) * 100 / 5     // the middle of the star's range: the view rates progress * 5 / 100
        // Turns the progress into a pixel on the track between the paddings. With max 100 and a
        // 400 px track, star 5 lands 360 px past the left padding.
        val x = seekBar.paddingLeft + (seekBar.width - seekBar.paddingLeft - seekBar.paddingRight) * progress / seekBar.max
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5f, 0))
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5f, 0))
        pause(1500)
    }

    /** A5: tapping a star rates the activity. */
    @Test
    fun rateActivity() {
        ScreenSupport.loginAs("alice", "alice123")
        val detail = detail("102", true).get()
        // The rating bar becomes visible only once the activity has loaded, so no star is tapped
        // before then.
        ScreenSupport.waitFor { detail.findViewById<View>(R.id.ratingBar).visibility == View.VISIBLE }
        rate(detail, 5)
        // The rating is checked in the stored activity, not on screen, and only after it has been
        // saved.
        ScreenSupport.waitFor { content("102").isRated }
        assertEquals(5, content("102").ratedScore)
        assertEquals(3, content("102").ratingCount)
    }

    /** A6: liking the activity fills the heart and Home's list shows the new count (through the bus). */
    @Test
    fun likeUpdatesHomeList() {
        val home = homeOf("alice", "alice123")
        ScreenSupport.waitFor { find(home, "Your usual breakfast") != null }
        // The likes count is read from Home's own row before the detail opens. This reference is
        // what must change later, without Home being rebuilt.
        val homeLikes = ActivityScreens.rowOf(find(home, "Your usual breakfast")!!, R.id.likesTextView).findViewById<TextView>(R.id.likesTextView)
        assertEquals("1", homeLikes.text.toString())
        tap(home, "Your usual breakfast")
        val detail = Robolectric.buildActivity(ActivityDetailActivity::class.java, started(home, ActivityDetailActivity::class.java)).setup().get()
        ScreenSupport.waitFor { texts(detail).contains("View Comments (4)") }
        detail.findViewById<View>(R.id.likeButton).performClick()
        // Home's list picks up the new count while the detail is still open; the test only waits
        // for it, and nothing reloads Home.
        ScreenSupport.waitFor { homeLikes.text.toString() == "2" }
        // The filled heart is recognised by the drawable resource it was created from.
        assertEquals(R.drawable.like_filled, shadowOf(detail.findViewById<ImageView>(R.id.likeButton).drawable).createdFromResId)
        assertTrue(content("101").isLiked)
    }

    /** A7: flagging a member's post with a reason marks the flag as set. */
    @Test
    fun flagWithReason() {
        ScreenSupport.loginAs("alice", "alice123")
        // Activity 112 is opened with false; for this post the flag button shows.
        val detail = detail("112", false).get()
        val flag = detail.findViewById<ImageView>(R.id.flagButton)
        ScreenSupport.waitFor { flag.visibility == View.VISIBLE }
        flag.performClick()
        // The flag tap opens an AlertDialog asking for the reason. It is taken as the latest
        // dialog shown.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        (dialog.findViewById<View>(android.R.id.custom) as? EditText ?: findEditText(dialog.window!!.decorView))!!.setText("Off topic")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A disabled flag means the flag request came back. Waiting on it keeps the drawable and
        // state checks from running early.
        ScreenSupport.waitFor { !flag.isEnabled }
        assertEquals(R.drawable.flag_selected, shadowOf(flag.drawable).createdFromResId)
        assertTrue(content("112").isFlagged)
    }

    /**
     * Depth-first search in child order. It returns the first EditText found, or null when the
     * tree has none.
     */
    private fun findEditText(view: View): EditText? {
        if (view is EditText) return view
        if (view is android.view.ViewGroup) for (i in 0 until view.childCount) findEditText(view.getChildAt(i))?.let { return it }
        return null
    }

    /** A8: the comments button opens the activity's comments. */
    @Test
    fun openComments() {
        ScreenSupport.loginAs("alice", "alice123")
        val detail = detail("101", true).get()
        tap(detail, "View Comments (4)")
        val intent = started(detail, CommentsActivity::class.java)
        assertEquals(CommentsActivity::class.java.name, intent.component!!.className)
        // The comments screen gets the activity's id, and building it from that intent loads the
        // comments of activity 101.
        assertEquals("101", intent.getStringExtra("activityId"))
        val comments = Robolectric.buildActivity(CommentsActivity::class.java, intent).setup().get()
        ScreenSupport.waitFor { texts(comments).contains("Porridge with berries, every day.") }
    }

    /** Books the first free video-session slot of activity 103 as the logged-in member. */
    private fun scheduleFirstSlot(): Activity {
        val detail = detail("103", true).get()
        ActivityScreens.tapLayoutOf(detail, "View available sessions", R.id.availableSessionLayout)
        // The session rows exist only after the list loads, so the test waits for a select view to
        // appear before tapping the first one.
        ScreenSupport.waitFor { detail.findViewById<View>(R.id.selectText) != null }
        detail.findViewById<View>(R.id.selectText).performClick()
        // The confirmation text appears only once the booking request has returned.
        ScreenSupport.waitFor { texts(detail).contains("Your session is scheduled for") }
        return detail
    }

    /** A10: a member picks a free slot and books it. */
    @Test
    fun scheduleVideoSession() {
        ScreenSupport.loginAs("moderator", "mod123")
        val detail = scheduleFirstSlot()
        // The booked time shows its length in minutes at the end of the line.
        assertTrue(texts(detail).any { it.endsWith("(30M)") })
        // The second hyper item of the activity's description holds the video sessions. After the
        // booking it lists only slot 9001, as SCHEDULED.
        val booked = content("103").descriptionHyperMessage!!.hyperItems!![1].selectedTimes!!
        assertEquals(listOf("9001"), booked.map { it.id })
        assertEquals(AvailableDateTimeStatus.SCHEDULED, booked[0].status)
    }

    /** A11: a booked session goes to the calendar. */
    @Test
    fun addSessionToCalendar() {
        ScreenSupport.loginAs("moderator", "mod123")
        val detail = scheduleFirstSlot()
        tap(detail, "Add to calendar")
        // The calendar intent targets the calendar's event item type, not a screen of the app. It
        // is found with no class and checked by action, MIME type and title.
        val event = started(detail, null)
        assertEquals(Intent.ACTION_EDIT, event.action)
        assertEquals("vnd.android.cursor.item/event", event.type)
        assertTrue(event.getStringExtra(android.provider.CalendarContract.Events.TITLE)!!.startsWith("Video chat with"))
    }

    /** A12: cancelling a booked session frees it again. */
    @Test
    fun cancelVideoSession() {
        ScreenSupport.loginAs("moderator", "mod123")
        val detail = scheduleFirstSlot()
        tap(detail, "Cancel session")
        ScreenSupport.waitFor { texts(detail).contains("View available sessions") }
        // After the cancel, the session block holds no selected time, and the list of free slots
        // is offered again.
        assertTrue(content("103").descriptionHyperMessage!!.hyperItems!![1].selectedTimes!!.isEmpty())
    }

    /** A13: before its start the session counts down, and goes on after a trip to the calendar; once it runs the
     *  server says it is ready and the member may join. */
    @Test
    fun countdownThenSessionReady() {
        ScreenSupport.loginAs("bob", "bob123")
        // The controller is kept, not just the activity, so the screen can be stopped and
        // restarted the way leaving for the calendar does.
        val waiting = detail("103", true)
        ScreenSupport.waitFor { texts(waiting.get()).contains("until your video session starts") }
        // The countdown shows as HH:MM:SS.
        assertTrue(texts(waiting.get()).any { it.matches(Regex("\\d\\d:\\d\\d:\\d\\d")) })
        assertFalse(texts(waiting.get()).contains("Your video session is ready. Tap here to join."))
        fun countdown() = waiting.get().findViewById<TextView>(R.id.timerSubTitleTextView).text.toString()
        tap(waiting.get(), "Add to calendar")
        // The screen stops as if the calendar covered it. The pause lets real time pass, so a
        // running countdown would show a new value.
        waiting.pause().stop()
        pause(1500)
        val left = countdown()
        waiting.restart().resume()
        // After restart and resume, the countdown must change within 5 seconds. This proves the
        // timer runs again once the screen comes back.
        ScreenSupport.waitFor(5000) { countdown() != left }
        waiting.pause().stop()

        // This account's booked session has started, so the detail screen shows the join text
        // instead of a countdown.
        ScreenSupport.loginAs("alice", "alice123")
        val ready = detail("103", true)
        ScreenSupport.waitFor { texts(ready.get()).contains("Your video session is ready. Tap here to join.") }
        ready.pause().stop()
    }

    /** A14: joining opens the video call; its connection is recorded on the session and the activity refreshes after it;
     *  back on the block the server is asked again, and "ready" replaces the "starting" text. */
    @Test
    fun joinVideoSession() {
        ScreenSupport.loginAs("alice", "alice123")
        val controller = detail("103", true)
        val detail = controller.get()
        tap(detail, "Your video session is ready. Tap here to join.")
        val call = started(detail, VideoActivity::class.java, true)
        assertEquals(VideoActivity::class.java.name, call.component!!.className)
        // The call's room name carries the booked slot's id, 9003.
        assertEquals("interview-9003", call.getStringExtra("room"))
        controller.pause().stop()     // the call covers the screen
        val video = Robolectric.buildActivity(VideoActivity::class.java, call).setup().get()
        tap(video, "Hang up")
        // Restart, then the result, then resume: Android also delivers onActivityResult before
        // onResume. The screen thus refreshes with the result already handled.
        controller.restart()
        shadowOf(detail).receiveResult(call, shadowOf(video).resultCode, shadowOf(video).resultIntent)
        controller.resume()
        // The join is recorded on the server, where slot 9003 turns SESSION_IN_PROGRESS, and the
        // app remembers the slot in its preferences.
        ScreenSupport.waitFor { content("103").descriptionHyperMessage!!.hyperItems!![1].selectedTimes!![0].status == AvailableDateTimeStatus.SESSION_IN_PROGRESS }
        assertEquals("9003", MyPreferences.interviewTimeSlotId)
        // The "starting" text shows first. The second wait needs it to go away once the server is
        // asked again, and "ready" must then be shown.
        ScreenSupport.waitFor { texts(detail).contains("Your video session is starting") }
        ScreenSupport.waitFor { !texts(detail).contains("Your video session is starting") }
        assertTrue(texts(detail).contains("Your video session is ready. Tap here to join."))
        controller.pause().stop()
    }

    /** A15: a photo from the gallery, then a video from the camera, are uploaded to the activity (with a progress dialog) and show in its photos. */
    @Test
    fun addPhotoOrVideoToActivity() {
        ActivityScreens.oneExternalStorage()
        ScreenSupport.loginAs("alice", "alice123")
        // All the permissions the picker and the camera need are granted up front, so neither flow
        // stops at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val detail = detail("104", true).get()
        val grid = detail.findViewById<GridView>(R.id.photosGridView)
        // Activity 104 starts with three media items. Each upload below must grow the grid by one.
        ScreenSupport.waitFor { grid.adapter.count == 3 }
        ActivityScreens.tapAddMedia(detail)
        ActivityScreens.tapInDialog("Choose a photo or video")
        ActivityScreens.answerWithFile(detail, ActivityScreens.png("desk.png", 16, false))
        // While the photo uploads, a progress dialog shows "Uploading file 1 of 1".
        ScreenSupport.waitFor { ShadowDialog.getShownDialogs().any { d -> d.isShowing && find(d.window!!.decorView, "Uploading file 1 of 1") != null } }
        ScreenSupport.waitFor { grid.adapter.count == 4 }
        assertEquals(3, content("104").attachmentCount)
        // a video from the camera goes through prepareVideoUpload, the S3-style bucket and finalizeVideoUpload
        ActivityScreens.tapAddMedia(detail)
        ActivityScreens.tapInDialog("Record a video")
        // The camera answers with 200000 bytes cycling through the values 0 to 250, so the video
        // upload has a body of real size to send.
        ActivityScreens.answerCamera(detail, ByteArray(200000) { (it % 251).toByte() })
        ScreenSupport.waitFor { grid.adapter.count == 5 }
        // The attachments are asked of the API directly, blocking on the call, and the completed
        // videos are counted there.
        val files = FuelCycleApi.endpoints.getActivityAttachments("104").toBlocking().first().data!!.attachments!!
        assertEquals(2, files.count { it.type == FileType.VIDEO && it.status == UploadStatus.COMPLETED })
    }

    /** A16: a photo of the activity opens the gallery at that photo. */
    @Test
    fun browsePhotosInGallery() {
        ScreenSupport.loginAs("alice", "alice123")
        val detail = detail("102", true).get()
        val grid = detail.findViewById<GridView>(R.id.photosGridView)
        ScreenSupport.waitFor { grid.adapter.count == 3 }
        // The grid's adapter builds the second cell (index 1) and clicks it. That index must reach
        // the gallery as position 1.
        grid.adapter.getView(1, null, grid).performClick()
        val gallery = started(detail, GalleryActivity::class.java)
        assertEquals(GalleryActivity::class.java.name, gallery.component!!.className)
        assertEquals("102", gallery.getStringExtra("activityId"))
        assertEquals(1, gallery.getIntExtra("position", -1))
        val screen = Robolectric.buildActivity(GalleryActivity::class.java, gallery).setup().get()
        // Position 1 counts from zero, so the gallery shows the second of the activity's two
        // photos as "2 of 2".
        ScreenSupport.waitFor { texts(screen).contains("2 of 2") }
    }

    /** Branches: an activity already rated takes no new rating; outside the area the content stays locked with the app's message. */
    @Test
    fun alreadyRatedAndOutsideTheArea() {
        ScreenSupport.loginAs("alice", "alice123")
        val rated = detail("102", true).get()
        ScreenSupport.waitFor { rated.findViewById<View>(R.id.ratingBar).visibility == View.VISIBLE }
        rate(rated, 5)
        ScreenSupport.waitFor { content("102").isRated }
        val again = detail("102", true).get()
        // A reopened, already-rated activity shows its five filled stars. Waiting on the fifth
        // star means the saved rating has loaded before the new tap.
        ScreenSupport.waitFor { shadowOf(again.findViewById<ImageView>(R.id.star5ImageView).drawable).createdFromResId == R.drawable.star_filled }
        rate(again, 1)
        // The second rating, 1, is not taken; the stored score stays 5.
        assertEquals(5, content("102").ratedScore)

        val locked = detail("105", true).get()
        ScreenSupport.waitFor { texts(locked).contains("Go to the harbour to unlock.") }
        // The device is given a position, and the unlock button then asks for the content.
        ActivityScreens.placeDeviceAt(48.8584, 2.2945)
        locked.findViewById<View>(R.id.unlockGeoContentButton).performClick()
        // The app answers with its message that the location is needed. The locked text never
        // gives way to the unlocked one, and the button stays.
        ScreenSupport.waitFor { texts(locked).contains(locked.getString(R.string.location_is_needed)) }
        assertFalse(texts(locked).contains("You made it to the harbour!"))
        assertEquals(View.VISIBLE, locked.findViewById<View>(R.id.unlockGeoContentButton).visibility)
    }

    /** Branches: a read-only member cannot like, take a survey, book a session or attach media (the app says why). */
    @Test
    fun readOnlyMember() {
        val home = homeOf("dave", "dave123")
        // Read-only comes from the server at login. The flag set false in setup turns true only
        // once that answer has been stored.
        ScreenSupport.waitFor { MyPreferences.getReadOnly() }
        val detail = detail("104", true).get()
        ScreenSupport.waitFor { texts(detail).contains("Add media") }
        detail.findViewById<View>(R.id.likeButton).performClick()
        assertEquals(app.getString(R.string.no_like_only_read), ShadowToast.getTextOfLatestToast())
        ActivityScreens.tapAddMedia(detail)
        assertEquals(app.getString(R.string.no_posting_only_read), ShadowToast.getTextOfLatestToast())
        assertFalse(content("104").isLiked)

        val survey = detail("102", true).get()
        ScreenSupport.waitFor { texts(survey).contains("Trip feedback") }
        survey.findViewById<RecyclerView>(R.id.surveysList).getChildAt(0).findViewById<View>(R.id.actionLayout).performClick()
        assertEquals(app.getString(R.string.no_survey_only_read), ShadowToast.getTextOfLatestToast())

        val sessions = detail("103", true)
        ActivityScreens.tapLayoutOf(sessions.get(), "View available sessions", R.id.availableSessionLayout)
        // Tapping the sessions layout brings up its toast only after a wait, so the test waits on
        // the toast instead of reading it at once.
        ScreenSupport.waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.no_scheduling_only_read) }
        sessions.pause().stop()
        // The detail screens are stopped or finished, and Home is finished at the end.
        home.finish()
    }

    /** 31.16: a file whose path holds the letters www opens from the community's server. */
    @Test
    fun aFileWhosePathHoldsWwwOpensFromTheCommunity() {
        // The seeded server replaces the running one and is kept in the field, so @After stops the
        // replacement.
        server.stop()
        server = com.cyvotor.android.profile.JobSteps.seededServer { seed ->
            seed.getAsJsonArray("attachments").map { it.asJsonObject }.first { it.get("id").asInt == 203 }.addProperty("fileUrl", "/media/docs/www-guide.txt")
        }
        ScreenSupport.loginAs("alice", "alice123")
        val breakfast = detail("101", true).get()
        ActivityScreens.tapLayoutOf(breakfast, "View this Text File", R.id.actionLayout)
        // The opened address is the community's server plus the stored path. trimEnd removes a
        // trailing slash of the base, so a base ending in "/" and a path starting with "/" join
        // with a single slash.
        assertEquals(server.baseUrl.trimEnd('/') + "/media/docs/www-guide.txt",
                started(breakfast, WebContainerActivity::class.java, true).getStringExtra("url"))
    }

    /** With the server down: a photo or a video that can't be uploaded is reported and the activity shows again
     *  (its reload fails with the error dialog); an activity that can't load hides its loading with the error. */
    @Test
    fun serverDownWhileUploadingOrLoading() {
        ActivityScreens.oneExternalStorage()
        ScreenSupport.loginAs("alice", "alice123")
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val detail = detail("104", true).get()
        val grid = detail.findViewById<GridView>(R.id.photosGridView)
        ScreenSupport.waitFor { grid.adapter.count == 3 }
        fun errorDialog() = ShadowDialog.getShownDialogs().any { it.isShowing && find(it.window!!.decorView, app.getString(R.string.api_error)) != null }
        // The server stops only after the screen has loaded its three items, so only the upload
        // and the reload that follows it can fail.
        server.stop()
        ActivityScreens.tapAddMedia(detail)
        ActivityScreens.tapInDialog("Choose a photo or video")
        ActivityScreens.answerWithFile(detail, ActivityScreens.png("lost.png", 16, false))
        ScreenSupport.waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.api_error) }
        // After the failed upload the screen shows again; its reload also fails and brings up the
        // error dialog.
        ScreenSupport.waitFor { errorDialog() && detail.findViewById<View>(R.id.scrollView).visibility == View.VISIBLE }
        assertEquals(View.GONE, detail.findViewById<View>(R.id.loadingProgressBar).visibility)

        // The toast record is cleared so the next wait sees only the video's own failure, not the
        // photo's earlier toast.
        ShadowToast.reset()
        ActivityScreens.tapAddMedia(detail)
        ActivityScreens.tapInDialog("Record a video")
        ActivityScreens.answerCamera(detail, ByteArray(2000) { (it % 251).toByte() })
        ScreenSupport.waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.api_error) }
        ScreenSupport.waitFor { detail.findViewById<View>(R.id.scrollView).visibility == View.VISIBLE }

        // The dialog record is cleared so errorDialog reports only a dialog from the screen opened
        // next.
        ShadowDialog.reset()
        val down = detail("102", true).get()
        // A screen that cannot load shows the error dialog and hides its progress bar.
        ScreenSupport.waitFor { errorDialog() && down.findViewById<View>(R.id.loadingProgressBar).visibility == View.GONE }
    }
}
