/*
 * Robolectric tests of the member forum, the new-post screen and media attachments and uploads,
 * each run against a fresh stub server. Every test logs in, builds screens from the intents the
 * app itself started (read back with ActivityScreens.started), and polls with
 * ScreenSupport.waitFor until the asynchronous API work shows on screen. Results are checked both
 * in the views and on the server through the app's own FuelCycleApi client. The setup reopens
 * posting and grants the camera, audio and storage permissions before each test, and the teardown
 * stops that test's server.
 */
package com.cyvotor.android.activity

import android.Manifest
import android.app.Activity
import android.support.v4.view.ViewPager
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.cyvotor.android.ScreenSupport
import com.cyvotor.android.activity.ActivityScreens.app
import com.cyvotor.android.activity.ActivityScreens.content
import com.cyvotor.android.activity.ActivityScreens.find
import com.cyvotor.android.activity.ActivityScreens.forum
import com.cyvotor.android.activity.ActivityScreens.started
import com.cyvotor.android.activity.ActivityScreens.tap
import com.cyvotor.android.activity.ActivityScreens.tapInDialog
import com.cyvotor.android.activity.ActivityScreens.texts
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.FileType
import com.cyvotor.android.comments.CommentsActivity
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.helper.RequestBodyHelper
import com.cyvotor.android.home.HomeActivity
import com.cyvotor.android.library.R
import com.cyvotor.stubserver.StubServer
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
import org.robolectric.shadows.ShadowToast

/** Issue 8: member forums, new posts and the attachments and uploads they use, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class MemberForumTest {

    /**
     * Set anew by startServer before each test; the server-down tests also stop it themselves
     * partway through.
     */
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        // A new stub server for each test, so posts, likes and uploads made by one test are not
        // seen by the next.
        server = ScreenSupport.startServer()
        // Posting is turned back on here because the read-only test's login as dave sets the flag,
        // and later tests expect the post button.
        MyPreferences.saveReadOnly(false)
        // Granted up front for the camera, video and file-picking flows the tests drive.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /**
     * The forum's post list; its adapter's itemCount is the number of posts loaded so far, across
     * pages.
     */
    private fun posts(forum: Activity) = forum.findViewById<RecyclerView>(R.id.list)

    /**
     * The title in the list's first laid-out row. It is null while the list is empty or not yet
     * laid out, so a waitFor comparing it simply keeps polling.
     */
    private fun firstPostTitle(forum: Activity) =
            posts(forum).getChildAt(0)?.findViewById<TextView>(R.id.titleTextView)?.text?.toString()

    /**
     * The toolbar's right-hand text acts as the save button; its enabled state is what the
     * empty-field checks read.
     */
    private fun saveButton(newPost: Activity) = newPost.findViewById<TextView>(R.id.toolbarRightText)

    /** F1: a forum opened from Home shows its texts and posts, and loads the next page at the bottom; past the last
     *  page the featured posts stay and no "No posts yet" shows. */
    @Test
    fun openForumAndReadPages() {
        // loginAs returns the intent that the tests use to start Home.
        val intent = ScreenSupport.loginAs("alice", "alice123")
        // Eleven posts are created in forum 35 through the API before any screen opens, so the
        // forum needs more than one page.
        for (n in 1..11) FuelCycleApi.endpoints.postUserContent(RequestBodyHelper.constructResponseBodyParameter("35"),
                RequestBodyHelper.constructResponseBodyParameter("Recipe $n"), RequestBodyHelper.constructResponseBodyParameter("Dish $n"),
                RequestBodyHelper.constructResponseBodyParameter("na"), RequestBodyHelper.constructResponseBodyParameter("0"),
                java.util.ArrayList()).toBlocking().first()
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        tap(home, "Recipe swap")
        // The intent Home started is replayed to build the forum screen, because Robolectric only
        // records starts.
        val forum = Robolectric.buildActivity(MemberForumActivity::class.java, started(home, MemberForumActivity::class.java)).setup().get()
        // The first page is expected to hold 10 posts.
        ScreenSupport.waitFor { posts(forum).adapter!!.itemCount == 10 }
        assertTrue(texts(forum).containsAll(listOf("Recipe swap", "Share a recipe", "Add a photo of the dish.", "Recipe 11")))
        val scroll = forum.findViewById<NestedScrollView>(R.id.scrollView)
        // The largest scroll offset is the content height minus the viewport height, e.g. 3000 −
        // 800 = 2200, which reaches the bottom and triggers the next page.
        scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight - scroll.measuredHeight)
        // The second page brings the total to 12.
        ScreenSupport.waitFor { posts(forum).adapter!!.itemCount == 12 }
        // The scroll is repeated on every poll because each loaded page makes the content taller.
        // The wait ends only when the presenter reports no more content and is not loading.
        ScreenSupport.waitFor { scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight - scroll.measuredHeight); forum.mPresenter.noMoreContent && !forum.mPresenter.isLoading }
        assertTrue(texts(forum).contains("Featured"))
        assertFalse(texts(forum).contains("No posts yet"))
    }

    /** F2: each sorting option of the menu reloads the posts in its order. */
    @Test
    fun sortPostsByEachOption() {
        ScreenSupport.loginAs("alice", "alice123")
        val forum = forum("34").get()
        ScreenSupport.waitFor { firstPostTitle(forum) == "Weekend plans?" }
        // Forum 34 holds two posts, so each sort option must put one particular post of the two
        // first.
        for ((item, first) in listOf(R.id.itemRecommended to "Hello everyone", R.id.itemViews to "Weekend plans?",
                R.id.itemTitle to "Hello everyone", R.id.itemDatePosted to "Weekend plans?")) {
            shadowOf(forum).clickMenuItem(item)
            // The count check also fails if a reload appended the sorted posts to the old ones (4
            // rows) instead of replacing them.
            ScreenSupport.waitFor { firstPostTitle(forum) == first && posts(forum).adapter!!.itemCount == 2 }
        }
        // Switching to Recommended first makes the Activity sort move a different post to the top,
        // so the next wait shows a real reload.
        shadowOf(forum).clickMenuItem(R.id.itemRecommended)
        ScreenSupport.waitFor { firstPostTitle(forum) == "Hello everyone" }
        shadowOf(forum).clickMenuItem(R.id.itemActivity)
        ScreenSupport.waitFor { firstPostTitle(forum) == "Weekend plans?" && posts(forum).adapter!!.itemCount == 2 }
    }

    /** F3, A9: from Home, a forum unlocks at the museum, then an activity at the harbour (the app's location helper
     *  kept from the first); Home's rows show both unlocked. */
    @Test
    fun unlockGeoLockedForumThenActivity() {
        val home = Robolectric.buildActivity(HomeActivity::class.java, ScreenSupport.loginAs("alice", "alice123")).setup().get()
        val locked = app.getString(R.string.activity_item_locked_content)
        // Home's explore pager, looked up on every call because the fragment's view may not exist
        // yet.
        fun explore() = home.supportFragmentManager.findFragmentById(R.id.fragmentContainer)?.view?.findViewById<ViewPager>(R.id.pager)
        // Eight tabs are expected once the explore data has loaded.
        ScreenSupport.waitFor { explore()?.adapter?.count == 8 }
        fun unlockAt(tab: Int, title: String, screen: Class<out Activity>, lat: Double, lng: Double, unlocked: String) {
            val pager = explore()!!
            // setCurrentItem without smooth scrolling, so scrollX jumps straight to the tab.
            pager.setCurrentItem(tab, false)   // Travel, then Surveys: the place is the second of their two rows
            // ViewPager lays its pages side by side, so the shown page is the child whose left
            // edge equals the pager's scrollX.
            fun list() = (0 until pager.childCount).map { pager.getChildAt(it) }.firstOrNull { it.left == pager.scrollX }?.findViewById<RecyclerView>(R.id.list)
            ScreenSupport.waitFor { list()?.adapter?.itemCount == 2 }
            // Scrolling to position 1 makes the place's row, the second of two, get laid out so
            // its title can be found.
            list()!!.scrollToPosition(1)
            ScreenSupport.waitFor { find(home, title) != null }
            // The subtitle view is kept so that, after the detail screen unlocks, the same Home
            // row can be checked for the change.
            val subTitle = ActivityScreens.rowOf(find(home, title)!!, R.id.subTitleTextView).findViewById<TextView>(R.id.subTitleTextView)
            assertEquals(locked, subTitle.text.toString())
            tap(home, title)
            val opened = Robolectric.buildActivity(screen, started(home, screen)).setup().get()
            ScreenSupport.waitFor { opened.findViewById<View>(R.id.unlockGeoContentButton).visibility == View.VISIBLE }
            assertFalse(texts(opened).contains(unlocked))
            // Grants location permission, enables GPS and simulates a fix at these coordinates
            // before the unlock button is pressed.
            ActivityScreens.placeDeviceAt(lat, lng)
            opened.findViewById<View>(R.id.unlockGeoContentButton).performClick()
            ScreenSupport.waitFor { texts(opened).contains(unlocked) }
            assertEquals(View.GONE, opened.findViewById<View>(R.id.unlockGeoContentButton).visibility)
            // Home's row must leave the locked text once the content is unlocked.
            ScreenSupport.waitFor { subTitle.text.toString() != locked }
        }
        // The forum sits on tab 3 and the activity on tab 5; the second call runs with the
        // location permission and provider that the first call already set up.
        unlockAt(3, "City secrets", MemberForumActivity::class.java, 40.7794, -73.9632, "Welcome to the museum")
        unlockAt(5, "Secret spot check-in", ActivityDetailActivity::class.java, 51.5056, -0.0755, "You made it to the harbour!")
    }

    /** F4: the like count of a post in the list goes up when tapped. */
    @Test
    fun likePostFromList() {
        ScreenSupport.loginAs("alice", "alice123")
        val forum = forum("34").get()
        ScreenSupport.waitFor { find(forum, "Weekend plans?") != null }
        // The like count is read from the row that holds this post's title.
        val likes = ActivityScreens.rowOf(find(forum, "Weekend plans?")!!, R.id.likesTextView).findViewById<TextView>(R.id.likesTextView)
        assertEquals("0", likes.text.toString())
        likes.performClick()
        ScreenSupport.waitFor { likes.text.toString() == "1" }
        // The like must also reach the server: post 112 now has one like.
        assertEquals(1, content("112").likeCount)
    }

    /** F5: a post opens its detail, its comment count opens its comments. */
    @Test
    fun openPostOrItsComments() {
        ScreenSupport.loginAs("alice", "alice123")
        val forum = forum("34").get()
        tap(forum, "Hello everyone")
        // Tapping a post's title starts the detail screen for it.
        val post = started(forum, ActivityDetailActivity::class.java)
        assertEquals(ActivityDetailActivity::class.java.name, post.component!!.className)
        assertEquals("111", post.getStringExtra("activityId"))
        // The default of true makes this check fail if the extra is missing, not only if it is
        // true.
        assertFalse(post.getBooleanExtra("isModContent", true))
        // The comment count view in the same row has its own click, which opens the comments.
        ActivityScreens.rowOf(find(forum, "Hello everyone")!!, R.id.commentsTextView).findViewById<View>(R.id.commentsTextView).performClick()
        val comments = started(forum, CommentsActivity::class.java)
        assertEquals(CommentsActivity::class.java.name, comments.component!!.className)
        assertEquals("111", comments.getStringExtra("activityId"))
    }

    /** F6: "submit new" on Home's forum card opens the new post; the post with a photo shows in the forum and in Home's card. */
    @Test
    fun writeNewPostFromHome() {
        val home = Robolectric.buildActivity(HomeActivity::class.java, ScreenSupport.loginAs("alice", "alice123")).setup().get()
        // Each poll scrolls every RecyclerView on Home down by 300 px until the forum card's title
        // is laid out.
        ScreenSupport.waitFor {   // scroll Home's list down to the forum card
            if (find(home, "Ideas box") == null) allRecyclers(home.window.decorView).forEach { it.scrollBy(0, 300) }
            find(home, "Ideas box") != null
        }
        // The card's click listener is on userContentLayout, not on the title text.
        ActivityScreens.rowOf(find(home, "Ideas box")!!, R.id.userContentLayout).findViewById<View>(R.id.userContentLayout).performClick()
        val forumIntent = started(home, MemberForumActivity::class.java)
        // The isPosting extra is expected to make the forum open the new-post screen by itself,
        // with no tap.
        assertTrue(forumIntent.getBooleanExtra("isPosting", false))
        val forum = Robolectric.buildActivity(MemberForumActivity::class.java, forumIntent).setup().get()
        // The new-post screen is started for a result, so it is looked up in the for-result list.
        val request = started(forum, NewPostActivity::class.java, true)
        val newPost = Robolectric.buildActivity(NewPostActivity::class.java, request).setup().get()
        newPost.findViewById<TextView>(R.id.postTitleEditText).text = "Ask about coffee"
        newPost.findViewById<TextView>(R.id.postDescriptionEditText).text = "How many cups a day?"
        newPost.findViewById<View>(R.id.addMediaImageView).performClick()
        tapInDialog("Choose a photo or video")
        ActivityScreens.answerWithFile(newPost, ActivityScreens.png("cup.png", 16, false))
        // One row in attachmentsLayout per attached file.
        ScreenSupport.waitFor { newPost.findViewById<LinearLayout>(R.id.attachmentsLayout).childCount == 1 }
        saveButton(newPost).performClick()
        ScreenSupport.waitFor { newPost.isFinishing }
        val detail = started(newPost, ActivityDetailActivity::class.java)
        assertEquals(ActivityDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(1, content(detail.getStringExtra("activityId")!!).attachmentCount)
        // Robolectric does not return results between separately built activities, so the new
        // post's result is handed to the forum by hand.
        shadowOf(forum).receiveResult(request, shadowOf(newPost).resultCode, shadowOf(newPost).resultIntent)
        ScreenSupport.waitFor { texts(forum).contains("Ask about coffee") }
        // Home, still alive, must also refresh its forum card with the new post.
        ScreenSupport.waitFor { texts(home).contains("Ask about coffee") }
    }

    /**
     * Collects every RecyclerView under the view, depth first.
     */
    private fun allRecyclers(view: View): List<RecyclerView> = when (view) {
        is RecyclerView -> listOf(view)
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { allRecyclers(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** X1: photo and video from the camera and a document are attached (one removed again), then documents up to
     *  the limit of 4 (a 5th is refused); the post uploads the photo and the documents and sends the video through
     *  prepareVideoUpload, the S3-style bucket and finalizeVideoUpload. */
    @Test
    fun attachMediaAndUploadVideo() {
        // The camera flows write through FileProvider uris, so external storage is set up first.
        ActivityScreens.oneExternalStorage()
        ScreenSupport.loginAs("alice", "alice123")
        val forum = forum("34").get()
        ScreenSupport.waitFor { forum.findViewById<View>(R.id.postButton).visibility == View.VISIBLE }
        forum.findViewById<View>(R.id.postButton).performClick()
        val newPost = Robolectric.buildActivity(NewPostActivity::class.java, started(forum, NewPostActivity::class.java, true)).setup().get()
        val attached = newPost.findViewById<LinearLayout>(R.id.attachmentsLayout)
        // A 16 × 16 plain PNG serves as the camera's photo.
        val photo = ActivityScreens.png("shot.png", 16, false).readBytes()
        for ((option, answer) in listOf<Pair<String, () -> Unit>>(
                "Take a photo" to { ActivityScreens.answerCamera(newPost, photo) },
                "Record a video" to { ActivityScreens.answerCamera(newPost, ByteArray(300000) { (it % 251).toByte() }) },
                "Choose a file" to { ActivityScreens.answerWithFile(newPost, ActivityScreens.png("doc.png", 16, false)) })) {
            newPost.findViewById<View>(R.id.addMediaImageView).performClick()
            tapInDialog(option)
            answer()
            // The expected count is the option's position plus one: 1 after the photo, 2 after the
            // video, 3 after the file.
            ScreenSupport.waitFor { attached.childCount == listOf("Take a photo", "Record a video", "Choose a file").indexOf(option) + 1 }
        }
        // Removing the third row, the chosen file, leaves the photo and the video.
        attached.getChildAt(2).findViewById<View>(R.id.removeAttachmentImageView).performClick()
        ScreenSupport.waitFor { attached.childCount == 2 }
        // Three more files are offered: the 3rd and 4th fit, and the 5th hits the limit of 4 and
        // raises the toast.
        for (n in 3..5) {
            newPost.findViewById<View>(R.id.addMediaImageView).performClick()
            tapInDialog("Choose a file")
            ActivityScreens.answerWithFile(newPost, ActivityScreens.png("doc$n.png", 16, false))
        }
        ScreenSupport.waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.attachments_limit) }
        assertEquals(4, attached.childCount)

        newPost.findViewById<TextView>(R.id.postTitleEditText).text = "My desk"
        newPost.findViewById<TextView>(R.id.postDescriptionEditText).text = "A photo and a tour"
        saveButton(newPost).performClick()
        // The longer timeout covers the video's three-step upload.
        ScreenSupport.waitFor(30000) { newPost.isFinishing }
        val id = started(newPost, ActivityDetailActivity::class.java).getStringExtra("activityId")!!
        val files = FuelCycleApi.endpoints.getActivityAttachments(id).toBlocking().first().data!!.attachments!!
        // Four files remain (photo, video, two documents). The expected types are only IMAGE and
        // VIDEO, the documents here being PNG files.
        assertEquals(setOf(FileType.IMAGE, FileType.VIDEO), files.map { it.type }.toSet())
        assertEquals(4, files.size)
    }

    /** X2: the upload dialog shows the progress; Cancel stops the upload and nothing is added. */
    @Test
    fun uploadProgressAndCancel() {
        ScreenSupport.loginAs("alice", "alice123")
        // Activity 104 is opened as mod content. Its grid's three cells are its two attachments
        // plus the "Add media" tile.
        val detail = ActivityScreens.detail("104", true).get()
        val grid = detail.findViewById<android.widget.GridView>(R.id.photosGridView)
        ScreenSupport.waitFor { grid.adapter.count == 3 }
        ActivityScreens.tapAddMedia(detail)
        tapInDialog("Choose a photo or video")
        // A 1000 × 1000 noisy PNG is large enough that the upload is still running when the
        // progress is read.
        ActivityScreens.answerWithFile(detail, ActivityScreens.png("big.png", 1000, true))
        fun dialog() = detail.uploadAlertDialog?.takeIf { it.isShowing }   // the detail screen's own upload dialog
        // Elvis binds tighter than the comparison, so a missing dialog or bar counts as progress 0
        // and the wait goes on.
        ScreenSupport.waitFor(20000) { dialog()?.findViewById<com.daimajia.numberprogressbar.NumberProgressBar>(R.id.numberProgressBar)?.progress ?: 0 > 0 }
        assertEquals("Uploading file 1 of 1", dialog()!!.findViewById<TextView>(R.id.progressSubText)!!.text.toString())
        dialog()!!.findViewById<View>(R.id.cancelText)!!.performClick()
        // After Cancel the dialog is gone, the grid is back to its three cells and the content is
        // shown again.
        ScreenSupport.waitFor(20000) { dialog() == null && grid.adapter.count == 3 && detail.findViewById<View>(R.id.scrollView).visibility == View.VISIBLE }
        // Nothing was added on the server: still 2 attachments.
        assertEquals(2, content("104").attachmentCount)
    }

    /** X2: Cancel while a new post's photo goes up: no error shows, the video is not sent, and the post opens. */
    @Test
    fun cancelNewPostUpload() {
        ActivityScreens.oneExternalStorage()
        ScreenSupport.loginAs("alice", "alice123")
        val forum = forum("34").get()
        ScreenSupport.waitFor { forum.findViewById<View>(R.id.postButton).visibility == View.VISIBLE }
        forum.findViewById<View>(R.id.postButton).performClick()
        val newPost = Robolectric.buildActivity(NewPostActivity::class.java, started(forum, NewPostActivity::class.java, true)).setup().get()
        val attached = newPost.findViewById<LinearLayout>(R.id.attachmentsLayout)
        newPost.findViewById<TextView>(R.id.postTitleEditText).text = "Keys found by the pier"
        newPost.findViewById<TextView>(R.id.postDescriptionEditText).text = "A ring of three keys with a red tag."
        newPost.findViewById<View>(R.id.addMediaImageView).performClick()
        tapInDialog("Choose a photo or video")
        // The large noisy photo keeps the first upload running long enough for Cancel to land
        // during it.
        ActivityScreens.answerWithFile(newPost, ActivityScreens.png("keys.png", 1000, true))
        ScreenSupport.waitFor { attached.childCount == 1 }
        newPost.findViewById<View>(R.id.addMediaImageView).performClick()
        tapInDialog("Record a video")
        // 200000 bytes stand in for the video, which comes second in the upload order.
        ActivityScreens.answerCamera(newPost, ByteArray(200000) { (it % 251).toByte() })
        ScreenSupport.waitFor { attached.childCount == 2 }
        saveButton(newPost).performClick()
        fun dialog() = newPost.uploadAlertDialog?.takeIf { it.isShowing }
        // "1 of 2" means the photo is going up and the video has not started.
        ScreenSupport.waitFor { dialog()?.findViewById<TextView>(R.id.progressSubText)?.text?.toString() == "Uploading file 1 of 2" }
        dialog()!!.findViewById<View>(R.id.cancelText)!!.performClick()
        ScreenSupport.waitFor(30000) { newPost.isFinishing }
        // A cancelled upload must not show the API error toast.
        assertFalse(ShadowToast.showedToast(app.getString(R.string.api_error)))
        val id = started(newPost, ActivityDetailActivity::class.java).getStringExtra("activityId")!!
        // Neither the cancelled photo nor the video behind it reached the server.
        assertTrue(FuelCycleApi.endpoints.getActivityAttachments(id).toBlocking().first().data!!.attachments!!.isEmpty())
    }

    /** Branches: a post needs a title and a description; a read-only member gets no post button. */
    @Test
    fun emptyFieldsAndReadOnlyMember() {
        ScreenSupport.loginAs("alice", "alice123")
        val forum = forum("34").get()
        ScreenSupport.waitFor { forum.findViewById<View>(R.id.postButton).visibility == View.VISIBLE }
        forum.findViewById<View>(R.id.postButton).performClick()
        val newPost = Robolectric.buildActivity(NewPostActivity::class.java, started(forum, NewPostActivity::class.java, true)).setup().get()
        val title = newPost.findViewById<TextView>(R.id.postTitleEditText)
        val description = newPost.findViewById<TextView>(R.id.postDescriptionEditText)
        // Save stays disabled until both the title and the description hold text.
        assertFalse(saveButton(newPost).isEnabled)
        title.text = "Only a title"
        assertFalse(saveButton(newPost).isEnabled)
        // A title of one space counts as empty, so the button stays disabled even with a
        // description.
        title.text = " "
        description.text = "Only a description"
        assertFalse(saveButton(newPost).isEnabled)
        title.text = "Both"
        assertTrue(saveButton(newPost).isEnabled)

        // dave's login, with Home opened, is expected to set the read-only flag, which the next
        // line waits for.
        val home = Robolectric.buildActivity(HomeActivity::class.java, ScreenSupport.loginAs("dave", "dave123")).setup().get()
        ScreenSupport.waitFor { MyPreferences.getReadOnly() }
        val readOnly = forum("34").get()
        ScreenSupport.waitFor { texts(readOnly).contains("Weekend plans?") }
        // A read-only member is told by toast that they can only read.
        assertEquals(app.getString(R.string.no_posting_only_read), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, readOnly.findViewById<View>(R.id.postButton).visibility)
        home.finish()
    }

    /** A dialog on the screen shows this text. */
    private fun dialogShows(text: String) = org.robolectric.shadows.ShadowDialog.getShownDialogs()
            .any { it.isShowing && find(it.window!!.decorView, text) != null }

    /** With the server down, a new post that can't be created stays on its screen with the error (nothing opens),
     *  and a forum that can't load hides its loading with the error. */
    @Test
    fun serverDownWhilePostingOrOpeningForum() {
        ScreenSupport.loginAs("alice", "alice123")
        val forum = forum("34").get()
        ScreenSupport.waitFor { forum.findViewById<View>(R.id.postButton).visibility == View.VISIBLE }
        forum.findViewById<View>(R.id.postButton).performClick()
        val newPost = Robolectric.buildActivity(NewPostActivity::class.java, started(forum, NewPostActivity::class.java, true)).setup().get()
        newPost.findViewById<TextView>(R.id.postTitleEditText).text = "Lost post"
        newPost.findViewById<TextView>(R.id.postDescriptionEditText).text = "Never sent"
        // The server goes down after the forum and the new-post screen have loaded, so only the
        // create call fails.
        server.stop()
        saveButton(newPost).performClick()
        ScreenSupport.waitFor { dialogShows(app.getString(R.string.api_error)) }
        assertFalse(newPost.isFinishing)
        // Save is enabled again, so the member can retry.
        assertTrue(saveButton(newPost).isEnabled)
        // Drains every start recorded for the new-post screen; none of them may be the detail
        // screen.
        assertTrue(generateSequence { shadowOf(newPost).nextStartedActivity }.none { it.component?.className == ActivityDetailActivity::class.java.name })

        // Clears the dialogs from the first half so the earlier error dialog cannot satisfy the
        // second wait.
        org.robolectric.shadows.ShadowDialog.reset()
        val down = forum("34").get()
        // The forum must hide its loading bar even though its load failed.
        ScreenSupport.waitFor { down.findViewById<View>(R.id.loadingProgressBar).visibility == View.GONE }
        ScreenSupport.waitFor { dialogShows(app.getString(R.string.api_error)) }
    }

    /** A post is created but its photo's upload fails: the member is told, and the post opens. */
    @Test
    fun photoUploadFailsAfterThePostIsCreated() {
        ScreenSupport.loginAs("alice", "alice123")
        val forum = forum("34").get()
        ScreenSupport.waitFor { forum.findViewById<View>(R.id.postButton).visibility == View.VISIBLE }
        forum.findViewById<View>(R.id.postButton).performClick()
        val newPost = Robolectric.buildActivity(NewPostActivity::class.java, started(forum, NewPostActivity::class.java, true)).setup().get()
        newPost.findViewById<TextView>(R.id.postTitleEditText).text = "Half a post"
        newPost.findViewById<TextView>(R.id.postDescriptionEditText).text = "The photo is lost"
        newPost.findViewById<View>(R.id.addMediaImageView).performClick()
        tapInDialog("Choose a photo or video")
        ActivityScreens.answerWithFile(newPost, ActivityScreens.png("lost.png", 16, false))
        ScreenSupport.waitFor { newPost.findViewById<LinearLayout>(R.id.attachmentsLayout).childCount == 1 }
        saveButton(newPost).performClick()
        // the post is created; the server goes down before the app sends the photo (the main looper has not run yet)
        val end = System.currentTimeMillis() + 20000
        // Each poll asks the server directly and synchronously, every 20 ms, for the new post to
        // appear in forum 34's first page by date; the test fails after 20 seconds.
        while (FuelCycleApi.endpoints.getMemberForumContent("34", 0, 10, "date").toBlocking().first().data!!.contents!!
                        .none { it.title == "Half a post" }) {
            assertTrue(System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
        // Stopped once the post exists, so only the photo's upload meets the dead server.
        server.stop()
        ScreenSupport.waitFor { newPost.isFinishing }
        // The screen still finishes, and the last toast is the API error.
        assertEquals(app.getString(R.string.api_error), ShadowToast.getTextOfLatestToast())
    }
}
