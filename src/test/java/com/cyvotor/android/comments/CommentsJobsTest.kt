/*
 * Robolectric tests that drive the comments screen and the gallery against a local stub server,
 * then check both what the screens show and what the server stored. Each test gets a fresh server
 * from the @Before hook, logs in through ScreenSupport and opens screens through start(), so the
 * @After hook can tear every screen down before stopping the server. Screen loads are
 * asynchronous, so each step is followed by ScreenSupport.waitFor until the expected state
 * appears. Server-side checks reuse the app's API endpoints as blocking calls. The tests rely on
 * content the stub server already holds, such as activity 101 with top-level comments 301 and 302
 * and the reply 303.
 */
package com.cyvotor.android.comments

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import com.afollestad.easyvideoplayer.EasyVideoPlayer
import com.cyvotor.android.ScreenSupport
import com.cyvotor.android.activity.ActivityDetailActivity
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.Comment
import com.cyvotor.android.gallery.GalleryActivity
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.helper.RequestBodyHelper
import com.cyvotor.android.home.HomeActivity
import com.cyvotor.android.library.R
import com.cyvotor.android.web.WebContainerActivity
import com.cyvotor.stubserver.StubServer
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

/** Issue 9: comments (C1-C9) and the gallery (G1-G5), driven on the app's screens against the stub server. */
@RunWith(RobolectricTestRunner::class)
class CommentsJobsTest {

    /**
     * Assigned before each test and stopped after it; some tests stop it early to make the app's
     * requests fail.
     */
    private lateinit var server: StubServer
    /**
     * A getter, so each use reads the current Robolectric application instead of keeping one from
     * construction.
     */
    private val app get() = RuntimeEnvironment.application

    @Before
    fun startServer() {
        // A new server per test, so data posted by one test never reaches the next.
        server = ScreenSupport.startServer()
    }

    @After
    fun stopServer() {
        // runCatching keeps one failing teardown from skipping the others and from leaving the
        // server running.
        opened.forEach { runCatching { it.pause().stop().destroy() } } // leaves no screen listening on the app's event bus
        server.stop()
    }

    /**
     * Filled only by start(); JUnit makes a new instance per test, so the list never carries
     * screens over from another test.
     */
    private val opened = ArrayList<ActivityController<out Activity>>()

    private fun <T : Activity> start(type: Class<T>, intent: Intent): T =
            Robolectric.buildActivity(type, intent).also { opened.add(it) }.setup().get()

    // ------------------------------------------------------------------ helpers

    private fun login() {
        // Each test that needs a normal member calls this before opening any screen.
        ScreenSupport.loginAs("alice", "alice123")
        MyPreferences.saveReadOnly(false) // the flag the app keeps from an earlier read-only member
    }

    /** The comments screen with the extras ActivityDetailPresenter.onCommentsClicked puts. */
    private fun openComments(activityId: String = "101", privateAllowed: Boolean = true): CommentsActivity {
        // The extras mirror those the app puts; isModContent is passed as a String and the other
        // two as Booleans, and the screen reads them with those types.
        val intent = Intent(app, CommentsActivity::class.java)
                .putExtra("activityId", activityId).putExtra("isModContent", "true")
                .putExtra("isPostingAttachmentEnabled", true).putExtra("privateCommentsEnabled", privateAllowed)
        val a = start(CommentsActivity::class.java, intent)
        // Returns once the first page is bound or the empty text shows, so activities without
        // comments, such as 102, do not stall the wait.
        ScreenSupport.waitFor { a.getComments().isNotEmpty() || a.findViewById<TextView>(R.id.emptyTextView).text == app.getString(R.string.no_comments) }
        return a
    }

    /** The gallery with the extras PhotosAdapterPresenter.launchGallery puts; waits until the first attachment is loaded. */
    private fun openGallery(activityId: String, attachmentId: Int): GalleryActivity {
        // Opening at position 0 makes the counter start with "1 of", which the wait below relies
        // on.
        val intent = Intent(app, GalleryActivity::class.java).putExtra("activityId", activityId).putExtra("attachmentId", attachmentId)
                .putExtra("position", 0).putExtra("enableComments", true).putExtra("galleryType", "Mod_Activity")
        val g = start(GalleryActivity::class.java, intent)
        // Waits for both the page counter and the comments button, so tests can tap the gallery's
        // controls right away.
        ScreenSupport.waitFor { ScreenSupport.visibleTexts(g).any { it.startsWith("1 of") } && g.findViewById<View>(R.id.commentsButton).visibility == View.VISIBLE }
        return g
    }

    /**
     * Every tap in the tests goes through here, so each is followed by at least one waitFor cycle.
     */
    private fun click(view: View) {
        view.performClick()
        ScreenSupport.waitFor { true } // lets ButterKnife take the next click
    }

    /**
     * Does not wait for the server; callers wait for the result they expect.
     */
    private fun send(a: Activity, text: String) {
        a.findViewById<TextView>(R.id.editTextMessage).text = text
        click(a.findViewById(R.id.sendImageView))
    }

    /**
     * The comment must be a top-level entry whose row is currently bound; otherwise the lookup
     * yields no holder and the !! throws.
     */
    private fun row(a: CommentsActivity, commentId: Int): View {
        val list = a.findViewById<RecyclerView>(R.id.list)
        return list.findViewHolderForAdapterPosition(a.getComments().indexOfFirst { it.id == commentId })!!.itemView
    }

    /** Opens a row's three-dots menu and returns the offered items; picks [pick] when given. */
    private fun rowMenu(a: CommentsActivity, commentId: Int, pick: String? = null): List<String> {
        // Tapping the dots shows an AlertDialog list; its adapter items, read as strings, are the
        // menu labels.
        click(row(a, commentId).findViewById(R.id.dotsImageView))
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        val items = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        // Items are picked by label; the full list is still returned so callers can assert what
        // the menu offered.
        if (pick != null) list.performItemClick(null, items.indexOf(pick), 0)
        return items
    }

    private fun answerReasonDialog(reason: String) {
        // The reason dialog shows asynchronously, so the test waits until an EditText exists in
        // its window before typing.
        ScreenSupport.waitFor { find(ShadowDialog.getLatestDialog().window!!.decorView, EditText::class.java) != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        find(dialog.window!!.decorView, EditText::class.java)!!.setText(reason)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    /**
     * Returns null when the response carries no comment, so callers can check for absence.
     */
    private fun serverComment(id: Int): Comment? = FuelCycleApi.endpoints.getContentComment(id.toString()).toBlocking().first().data?.comment

    /**
     * First 50 comments of the activity in date order, the same page size the screen loads.
     */
    private fun serverComments(activityId: String) =
            FuelCycleApi.endpoints.getContentComments(activityId, "date", 0, 50).toBlocking().first().data!!.comments!!

    private fun serverAttachment(id: Int) = FuelCycleApi.endpoints.getActivityAttachment(id.toString()).toBlocking().first().data!!.contentAttachment!!

    private fun body(value: String) = RequestBodyHelper.constructResponseBodyParameter(value)

    /**
     * Depth-first, pre-order search returning the first match; visibleOnly tests only the matched
     * view's own visibility, not its ancestors', and hidden groups are still searched.
     */
    private fun <T : View> find(v: View, type: Class<T>, visibleOnly: Boolean = false): T? {
        if (type.isInstance(v) && (!visibleOnly || v.visibility == View.VISIBLE)) return type.cast(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), type, visibleOnly)?.let { return it }
        return null
    }

    // ------------------------------------------------------------------ comments

    @Test
    fun c1_readCommentsLoadOlderPagesAndSort() {
        login()
        // Fifty extra top-level comments on activity 101; with the two already there that makes
        // 52, one page of 50 plus two older ones.
        repeat(50) { FuelCycleApi.endpoints.postComment(body("101"), body("Filler $it"), body("0"), body("101"), body("Filler $it"), false, ArrayList()).toBlocking().first() }
        val a = openComments()
        // Only the first page is loaded when the screen opens.
        assertEquals(50, a.getComments().size)

        val list = a.findViewById<RecyclerView>(R.id.list)
        // Each cycle scrolls far past the end, which makes the list ask for the next page, until
        // all 52 are held.
        ScreenSupport.waitFor { list.scrollBy(0, 20000); a.getComments().size == 52 }
        // In date order the two oldest comments end the list, 302 after 301.
        assertEquals(listOf(302, 301), a.getComments().takeLast(2).map { it.id })
        // The reply 303 is held inside its parent, not as a top-level entry.
        assertEquals(listOf(303), a.getComments().last().subComments.map { it.id })

        // Switching the sort to likes reloads the list with 301 first.
        shadowOf(a).clickMenuItem(R.id.itemLikes)
        ScreenSupport.waitFor { a.getComments().firstOrNull()?.id == 301 }
        ScreenSupport.waitFor { ScreenSupport.visibleTexts(a).contains("Porridge with berries, every day.") }
    }

    @Test
    fun c2_postCommentWithPhotoAndPrivately() {
        login()
        val a = openComments()
        // Granted before the tap that needs the permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        click(a.findViewById(R.id.addMediaImageView))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.textPickPhoto).performClick()
        // The pick-photo option starts an activity for result; the test waits for that request and
        // answers it itself.
        ScreenSupport.waitFor { shadowOf(a).peekNextStartedActivityForResult() != null }
        val photo = File(app.cacheDir, "desk.png")
        // A 40×30 PNG written to the cache directory stands in for the picked photo.
        FileOutputStream(photo).use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The picker's own intent is answered with RESULT_OK and the file's URI, as a real picker
        // would.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The photo is held as a pending attachment until the comment is sent.
        assertEquals(1, a.mAttachmentsPresenter.getAttachments().size)

        send(a, "My desk today")
        ScreenSupport.waitFor { a.getComments()[0].message == "My desk today" }
        val posted = a.getComments()[0]
        assertEquals(1, posted.attachments!!.size)
        assertEquals(View.VISIBLE, row(a, posted.id).findViewById<View>(R.id.list).visibility)
        // The server stored the upload with type IMAGE.
        assertEquals("IMAGE", serverComment(posted.id)!!.attachments!![0].type.toString())
        // Sending clears the pending attachments, so the next comment goes without the photo.
        assertTrue(a.mAttachmentsPresenter.getAttachments().isEmpty())

        // The lock toggles private posting; the toast confirms it is on for the next send.
        click(a.findViewById(R.id.lockImageView))
        assertEquals(app.getString(R.string.private_comments_enabled), ShadowToast.getTextOfLatestToast())
        send(a, "Only for the moderators")
        ScreenSupport.waitFor { a.getComments()[0].message == "Only for the moderators" }
        val secret = a.getComments()[0]
        assertEquals(View.VISIBLE, row(a, secret.id).findViewById<View>(R.id.isPrivateTag).visibility)
        assertTrue(serverComment(secret.id)!!.isPrivateComment)
    }

    @Test
    fun c3_replyToComment() {
        login()
        val a = openComments()
        // Reply pre-fills the editor with the author mention and shows the reply banner.
        click(row(a, 302).findViewById(R.id.replyTextView))
        assertEquals("@bob ", a.findViewById<TextView>(R.id.editTextMessage).text.toString())
        assertEquals("Replying to bob", a.findViewById<TextView>(R.id.replyToText).text.toString())

        send(a, "@bob Toast is the best")
        ScreenSupport.waitFor { a.getComments().first { it.id == 302 }.subComments.any { it.message == "@bob Toast is the best" } }
        val reply = a.getComments().first { it.id == 302 }.subComments[0]
        // The server stored the reply under 302.
        assertEquals(302, serverComment(reply.id)!!.parentId)
        // Posting the reply hides the banner, so the next message goes out as a new top-level
        // comment.
        assertEquals(View.GONE, a.findViewById<View>(R.id.replyingToCommentLayout).visibility)

        send(a, "A new thread")
        ScreenSupport.waitFor { a.getComments()[0].message == "A new thread" }
        // No parent id means a top-level comment.
        assertEquals(null, serverComment(a.getComments()[0].id)!!.parentId)
    }

    @Test
    fun c4_editMyComment() {
        login()
        val a = openComments()
        // On the member's own comment the menu offers exactly Edit and Delete; picking Edit loads
        // the old text into the editor.
        assertEquals(listOf("Edit", "Delete"), rowMenu(a, 301, "Edit"))
        ScreenSupport.waitFor { a.findViewById<TextView>(R.id.editTextMessage).text.toString() == "Porridge with berries, every day." }

        send(a, "Porridge with honey, every day.")
        ScreenSupport.waitFor { a.getComments().first { it.id == 301 }.message == "Porridge with honey, every day." }
        ScreenSupport.waitFor { ScreenSupport.visibleTexts(a).contains("Porridge with honey, every day.") }
        assertEquals("Porridge with honey, every day.", serverComment(301)!!.message)
        // Editing updates the comment in place; the list still holds the two top-level comments.
        assertEquals(2, a.getComments().size)
    }

    @Test
    fun c5_deleteMyComment() {
        login()
        val a = openComments()
        rowMenu(a, 301, "Delete")
        ScreenSupport.waitFor { a.getComments().none { it.id == 301 } }
        assertEquals(listOf(302), a.getComments().map { it.id })
        // Checks the server too, so the screen did not just hide the row.
        assertEquals(listOf(302), serverComments("101").map { it.id })
    }

    @Test
    fun c6_flagCommentWithReason() {
        login()
        val a = openComments()
        // On another member's comment the only item offered is Flag.
        assertEquals(listOf("Flag"), rowMenu(a, 302, "Flag"))
        answerReasonDialog("Off topic")
        ScreenSupport.waitFor { row(a, 302).findViewById<View>(R.id.flagTextView).visibility == View.VISIBLE }
        assertEquals("Flagged", row(a, 302).findViewById<TextView>(R.id.flagTextView).text.toString())
        // Once flagged, the row hides its menu, so it cannot be flagged twice.
        assertEquals(View.GONE, row(a, 302).findViewById<View>(R.id.dotsImageView).visibility)
        assertTrue(serverComment(302)!!.isFlagged)
    }

    @Test
    fun c7_likeComment() {
        login()
        val a = openComments()
        val heart = row(a, 302).findViewById<TextView>(R.id.loveTextView)
        // Comment 302 starts with no likes.
        assertEquals("0", heart.text.toString())
        click(heart)
        ScreenSupport.waitFor { row(a, 302).findViewById<TextView>(R.id.loveTextView).text.toString() == "1" }
        assertTrue(serverComment(302)!!.isLiked)
        // The shadow records which drawable resource the heart was created from, telling the liked
        // icon from the plain one.
        assertEquals(R.drawable.selected_heart_line, shadowOf(heart.compoundDrawablesRelative[0]).createdFromResId)

        click(heart) // a second tap unlikes
        ScreenSupport.waitFor { row(a, 302).findViewById<TextView>(R.id.loveTextView).text.toString() == "0" }
        assertFalse(serverComment(302)!!.isLiked)
        assertEquals(R.drawable.heart_line, shadowOf(heart.compoundDrawablesRelative[0]).createdFromResId)
    }

    @Test
    fun c8_openTheCommentANotificationRefersTo() {
        login()
        // as NotificationsFragment.navigateToContentComments builds it
        val intent = Intent(app, CommentsActivity::class.java)
                .putExtra("parentCommentId", "301").putExtra("commentId", "303").putExtra("activityId", "101")
        val a = start(CommentsActivity::class.java, intent)
        ScreenSupport.waitFor { a.getComments().isNotEmpty() }
        // Only the referenced thread is shown, with the reply it points to.
        assertEquals(listOf(301), a.getComments().map { it.id })
        assertEquals(listOf(303), a.getComments()[0].subComments.map { it.id })
        ScreenSupport.waitFor { ScreenSupport.visibleTexts(a).contains("Sounds healthy! Which berries?") }
        // The posting bar is hidden on a screen opened from a notification.
        assertEquals(View.GONE, a.findViewById<View>(R.id.postLayout).visibility)

        // The header leads back to the activity the comments belong to.
        click(a.findViewById(R.id.viewActivityLayout))
        val started = shadowOf(a).nextStartedActivity
        assertEquals(ActivityDetailActivity::class.java.name, started.component!!.className)
        assertEquals("101", started.getStringExtra("activityId"))
    }

    @Test
    fun c9_openCommentAttachmentInGalleryOrWebView() {
        login()
        // A part named guide.pdf with a PDF content type and a short body, enough for the server
        // to store it as a document.
        val pdf = MultipartBody.Part.createFormData("file", "guide.pdf", RequestBody.create(MediaType.parse("application/pdf"), "%PDF-1.4"))
        FuelCycleApi.endpoints.postComment(body("101"), body("The guide"), body("1"), body("101"), body("The guide"), false, arrayListOf<MultipartBody.Part?>(pdf)).toBlocking().first()
        val a = openComments()

        // Comment 302 already holds an image attachment; tapping it starts the gallery.
        click(row(a, 302).findViewById<RecyclerView>(R.id.list).getChildAt(0))
        val gallery = shadowOf(a).nextStartedActivity
        assertEquals(GalleryActivity::class.java.name, gallery.component!!.className)
        // The started intent is launched for real so its extras drive the gallery.
        val g = start(GalleryActivity::class.java, gallery)
        ScreenSupport.waitFor { ScreenSupport.visibleTexts(g).contains("1 of 1") }
        // Opened from a comment, the gallery hides its slide panel.
        assertEquals(View.GONE, g.findViewById<View>(R.id.slideView).visibility)
        ScreenSupport.waitFor { g.findViewById<View>(R.id.likeButton).visibility == View.VISIBLE }
        click(g.findViewById(R.id.likeButton))
        // The like is stored on attachment 206, the image shown.
        ScreenSupport.waitFor { serverAttachment(206).isLiked }

        val guide = a.getComments().first { it.message == "The guide" }
        // The PDF attachment starts a web view instead of the gallery.
        click(row(a, guide.id).findViewById<RecyclerView>(R.id.list).getChildAt(0))
        val web = shadowOf(a).nextStartedActivity
        assertEquals(WebContainerActivity::class.java.name, web.component!!.className)
        // The URL is the server's host joined with the attachment's relative fileUrl.
        assertTrue(web.getStringExtra("url").matches(Regex("http://[^/]+" + guide.attachments!![0].fileUrl)))
    }

    @Test
    fun emptyCommentIsStoppedAndPrivateNeedsTheCommunity() {
        login()
        // Activity 102 has no comments, and private comments are not allowed for it.
        val a = openComments("102", privateAllowed = false)
        assertTrue(ScreenSupport.visibleTexts(a).contains(app.getString(R.string.no_comments)))
        // With private comments not allowed, the lock is hidden.
        assertEquals(View.GONE, a.findViewById<View>(R.id.lockImageView).visibility)

        // An empty message is stopped on the screen with a toast.
        send(a, "")
        assertEquals(app.getString(R.string.comment_message_empty), ShadowToast.getTextOfLatestToast())
        // Lets any request that might have been sent finish before the server is checked.
        ScreenSupport.waitFor { true }
        assertTrue(serverComments("102").isEmpty())
    }

    @Test
    fun readOnlyMemberCannotPostReplyOrLike() {
        // loginAs returns the intent that opens the home screen, which records the member's
        // read-only status.
        start(HomeActivity::class.java, ScreenSupport.loginAs("dave", "dave123"))
        // Opening comments before the flag is saved would show the normal posting bar.
        ScreenSupport.waitFor { MyPreferences.getReadOnly() }
        val a = openComments()
        assertEquals(View.GONE, a.findViewById<View>(R.id.postLayout).visibility)
        // The member's own comment offers no menu to a read-only member.
        assertEquals(View.GONE, row(a, 301).findViewById<View>(R.id.dotsImageView).visibility)

        click(row(a, 302).findViewById(R.id.replyTextView))
        assertEquals(app.getString(R.string.no_posting_only_read), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, a.findViewById<View>(R.id.replyingToCommentLayout).visibility)

        // Clears the earlier toast, so the next assertion can only pass on a new one.
        ShadowToast.reset()
        click(row(a, 302).findViewById(R.id.loveTextView))
        assertEquals(app.getString(R.string.no_posting_only_read), ShadowToast.getTextOfLatestToast())
        // The refused like never reached the server.
        assertEquals(0, serverComment(302)!!.likeCount)
    }

    // ------------------------------------------------------------------ gallery

    @Test
    fun g1_browseAttachmentsFullScreenAndPlayVideo() {
        login()
        // Activity 104 with attachment 204, a video, opened first.
        val g = openGallery("104", 204)
        var video: VideoView? = null
        ScreenSupport.waitFor {
            // The pager keeps neighbouring pages built, so only the visible player is taken, then
            // its inner VideoView.
            video = find(g.findViewById(R.id.viewPager), EasyVideoPlayer::class.java, true)?.let { find(it, VideoView::class.java) }
            video != null && shadowOf(video).videoURIString != null
        }
        // The video URI ends with the attachment's id and file name.
        assertTrue(shadowOf(video).videoURIString.endsWith("/204/desk.mp4"))
        // Robolectric does not prepare media, so the test fires the prepared callback itself.
        shadowOf(video).onPreparedListener.onPrepared(MediaPlayer())
        // A tap on the player's container starts playback.
        click(video!!.parent as View)
        assertTrue(video!!.isPlaying)

        // Moving the pager to the second page updates the counter.
        g.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        ScreenSupport.waitFor { ScreenSupport.visibleTexts(g).contains("2 of 2") }
    }

    @Test
    fun g2_likeAttachment() {
        login()
        val g = openGallery("104", 204)
        ScreenSupport.waitFor { g.findViewById<View>(R.id.likeButton).visibility == View.VISIBLE }
        click(g.findViewById(R.id.likeButton))
        ScreenSupport.waitFor { serverAttachment(204).isLiked }
        // Attachment 204 had one like before; the member's like makes two.
        assertEquals(2, serverAttachment(204).likeCount)
    }

    @Test
    fun g3_rateAttachment() {
        login()
        val g = openGallery("102", 201)
        ScreenSupport.waitFor { g.findViewById<View>(R.id.ratingbar).visibility == View.VISIBLE }
        val stars = g.findViewById<SeekBar>(R.id.seekBar)
        // A first tap on the stars expands the rating bar instead of rating.
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        // Waits for layout to finish so the bar's width is real before a touch position is
        // computed.
        ScreenSupport.waitFor { g.findViewById<View>(R.id.ratingViewLayout).layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT &&
                !stars.isLayoutRequested } // expanded
        // a tap in the middle of the 4th star (progress 70: the view rates progress * 5 / 100)
        val x = stars.paddingLeft + (stars.width - stars.paddingLeft - stars.paddingRight) * 70f / stars.max
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1f, 0))
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1f, 0))
        ScreenSupport.waitFor { serverAttachment(201).isRated }
        // 70 × 5 / 100 = 3.5, which the server stores as a score of 4.
        assertEquals(4, serverAttachment(201).ratedScore)
    }

    @Test
    fun g4_flagAttachment() {
        login()
        val g = openGallery("102", 201)
        // Flagging an attachment starts from the options menu, not from a row.
        shadowOf(g).clickMenuItem(R.id.itemFlag)
        answerReasonDialog("Not a beach")
        // The toast shows once the server accepted the flag.
        ScreenSupport.waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.thank_you_for_flagging) }
        assertTrue(serverAttachment(201).isFlagged)
    }

    @Test
    fun g5_readAndPostAttachmentComments() {
        login()
        val g = openGallery("102", 201)
        // Attachment 201 has two comments, one of them a reply, shown under a count of two.
        ScreenSupport.waitFor { ScreenSupport.visibleTexts(g).containsAll(listOf("View Comments (2)", "Beautiful colours.", "Thanks Bob!")) }

        val name = g.findViewById<RecyclerView>(R.id.list).getChildAt(0).findViewById<TextView>(R.id.nameTextView)
        // Names must not share the slide panel's background colour, or they would not be visible
        // on it.
        assertNotEquals((g.findViewById<View>(R.id.slideView).background as ColorDrawable).color, name.currentTextColor)

        send(g, "What a sunset")
        // The editor clears once the comment is posted.
        ScreenSupport.waitFor { g.findViewById<TextView>(R.id.editTextMessage).text.isEmpty() && ScreenSupport.visibleTexts(g).contains("What a sunset") }
        ScreenSupport.waitFor { ScreenSupport.visibleTexts(g).contains("View Comments (3)") }
        // After the reload the existing reply is shown once, not twice.
        assertEquals(1, ScreenSupport.visibleTexts(g).count { it == "Thanks Bob!" })
        val comments = FuelCycleApi.endpoints.getContentAttachmentComments("201").toBlocking().first().data!!.comments!!
        // The new comment is stored under the logged-in member.
        assertNotNull(comments.firstOrNull { it.message == "What a sunset" && it.author?.username == "alice" })
    }

    /** With the server down the comments can't load: the spinner stops and the member is told. */
    @Test
    fun commentsThatCannotLoadStopTheSpinner() {
        login()
        // Stopped before the screen opens, so the first comments request fails.
        server.stop()
        val a = start(CommentsActivity::class.java, Intent(app, CommentsActivity::class.java).putExtra("activityId", "101")
                .putExtra("isModContent", "true").putExtra("isPostingAttachmentEnabled", true))
        ScreenSupport.waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.comments_error) }
        // The presenter clears its loading flag on failure, so a later load is not blocked.
        assertFalse(a.mPresenter.loading)
        assertEquals(View.GONE, a.findViewById<View>(R.id.emptyLayoutProgressBar).visibility)
    }

    /** After an edit the posting bar stays; a reply whose photo can't be uploaded gives the send button back. */
    @Test
    fun editKeepsThePostingBarAndAFailedReplyPhotoIsReported() {
        login()
        val a = openComments()
        // The same edit flow as c4; here the check is that the posting bar stays visible after the
        // edit is sent.
        rowMenu(a, 301, "Edit")
        ScreenSupport.waitFor { a.findViewById<TextView>(R.id.editTextMessage).text.toString() == "Porridge with berries, every day." }
        send(a, "Porridge with jam, every day.")
        ScreenSupport.waitFor { a.getComments().first { it.id == 301 }.message == "Porridge with jam, every day." }
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.postLayout).visibility)

        // Starts a reply to 302, so the photo below belongs to the reply.
        click(row(a, 302).findViewById(R.id.replyTextView))
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        click(a.findViewById(R.id.addMediaImageView))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.textPickPhoto).performClick()
        ScreenSupport.waitFor { shadowOf(a).peekNextStartedActivityForResult() != null }
        val photo = File(app.cacheDir, "toast.png")
        FileOutputStream(photo).use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        a.findViewById<TextView>(R.id.editTextMessage).text = "@bob With butter"
        // Tapped without click(), so the test can stop the server before the main looper runs the
        // upload.
        a.findViewById<View>(R.id.sendImageView).performClick()
        // the reply is stored; the server goes down before the app sends its photo (the main looper has not run yet)
        val end = System.currentTimeMillis() + 20000
        while (serverComments("101").none { it.message == "@bob With butter" }) {
            assertTrue(System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
        // With the server gone, the pending photo upload fails.
        server.stop()
        ScreenSupport.waitFor { a.findViewById<View>(R.id.sendImageView).visibility == View.VISIBLE }
        // The failure hides the progress bar and gives the send button back.
        assertEquals(View.GONE, a.findViewById<View>(R.id.sendProgressBar).visibility)
    }

    /** The replies in the gallery's comments panel (shown under their comment once a comment is posted there) are
     *  dark-themed as their parent comments. */
    @Test
    fun galleryRepliesTakeTheDarkTheme() {
        login()
        val g = openGallery("102", 201)
        ScreenSupport.waitFor { ScreenSupport.visibleTexts(g).contains("Thanks Bob!") }
        // Posting in the panel shows the replies under their comment.
        send(g, "Golden hour")
        ScreenSupport.waitFor { ScreenSupport.visibleTexts(g).containsAll(listOf("Golden hour", "Thanks Bob!")) }
        // Finds the row of a given message by climbing from its text view until an ancestor holds
        // a name view.
        fun nameOf(message: String): TextView {
            fun shown(v: View): TextView? = if (v is TextView && v.text.toString() == message) v
                    else (v as? ViewGroup)?.let { group -> (0 until group.childCount).mapNotNull { shown(group.getChildAt(it)) }.firstOrNull() }
            // Depth-first search of the whole window; the first text view matching the message
            // wins.
            var row: View = shown(g.window.decorView)!!
            while (row.findViewById<View>(R.id.nameTextView) == null) row = row.parent as View
            return row.findViewById(R.id.nameTextView)
        }
        // A reply's name uses the same colour as its parent comment's name.
        assertEquals(nameOf("Beautiful colours.").currentTextColor, nameOf("Thanks Bob!").currentTextColor)
    }
}
