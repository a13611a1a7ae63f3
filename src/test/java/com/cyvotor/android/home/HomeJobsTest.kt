package com.cyvotor.android.home

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.cyvotor.android.FCApp
import com.cyvotor.android.ScreenSupport
import com.cyvotor.android.ScreenSupport.waitFor
import com.cyvotor.android.activity.ActivityDetailActivity
import com.cyvotor.android.activity.MemberForumActivity
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.ActivityType
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.ConfigHelper
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.helper.UserHelper
import com.cyvotor.android.home.adapter.ActivitiesAdapter
import com.cyvotor.android.home.adapter.CategoriesAdapter
import com.cyvotor.android.home.fragment.ExploreFragment
import com.cyvotor.android.library.R
import com.cyvotor.android.notifications.NotificationsFragment
import com.cyvotor.android.profile.AccountSettingsActivity
import com.cyvotor.android.profile.ProfileQuestionsActivity
import com.cyvotor.android.profile.fragment.ProfileFragment
import com.cyvotor.android.rewards.RewardsFragment
import com.cyvotor.android.web.GPDRWebContainerActivity
import com.cyvotor.android.web.WebContainerActivity
import com.cyvotor.stubserver.StubServer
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

/** Issue 6: Home and explore (H1-H9, Z1, Z2) from login, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {

    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = ScreenSupport.startServer()
        switchUser()
        // Preferences persist across tests; these set the prompts to already handled so they don't
        // cover the screens. H8 and H9 undo one each.
        MyPreferences.saveReadOnly(false)
        MyPreferences.saveShowedPushNotificationDialog(true)
        MyPreferences.saveDismissIconDialog("true")
        MyPreferences.saveModeratorMessage("none")
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Forgets the stored login (kept across tests): the launcher would otherwise go straight to Home with it. */
    private fun switchUser() {
        UserHelper.resetUserAndPassword()
        MyPreferences.saveEnabledRewards(true)
        MyPreferences.saveDismissIconDialog("true")
    }

    /**
     * Extras go on the login intent before setup, so Home reads them when it is created.
     */
    private fun home(user: String, password: String, extras: Intent.() -> Unit = {}): HomeActivity {
        switchUser()
        return Robolectric.buildActivity(HomeActivity::class.java, ScreenSupport.loginAs(user, password).apply(extras)).setup().get()
    }

    private fun shown(home: HomeActivity) = home.supportFragmentManager.findFragmentById(R.id.fragmentContainer)

    private fun navigation(home: HomeActivity) = home.findViewById<BottomNavigationViewEx>(R.id.bottom_navigation)

    private fun started(activity: Activity): Intent {
        var intent: Intent? = null
        // nextStartedActivity hands each start out once, so successive calls return the screens in
        // the order they were started.
        waitFor { intent = shadowOf(activity).nextStartedActivity; intent != null }
        return intent!!
    }

    private fun explore(home: HomeActivity): ViewPager {
        // 8 tabs: Featured, Latest, 3 topics and 3 categories.
        waitFor { shown(home)?.view?.findViewById<ViewPager>(R.id.pager)?.adapter?.count == 8 }
        return shown(home)!!.view!!.findViewById(R.id.pager)
    }

    /** The list of the explore tab at [position], once it shows [count] rows. */
    private fun tab(pager: ViewPager, position: Int, count: Int): RecyclerView {
        pager.setCurrentItem(position, false)
        var list: RecyclerView? = null
        waitFor {
            // The pager keeps neighbour pages as children; the shown one is the child whose left
            // edge equals the scroll offset.
            list = (0 until pager.childCount).map { pager.getChildAt(it) }.firstOrNull { it.left == pager.scrollX }?.findViewById(R.id.list)
            list?.adapter?.itemCount == count
        }
        return list!!
    }

    private fun titles(list: RecyclerView) =
            (list.adapter as ActivitiesAdapter).getContent().map { if (it.type == ActivityType.MOD) it.contents!![0].title else it.title }

    private fun row(list: RecyclerView, title: String): ActivitiesAdapter.ActivityViewHolder {
        val position = titles(list).indexOf(title)
        // Scrolled first, so the row is bound and has a view holder.
        list.scrollToPosition(position)
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position) as ActivitiesAdapter.ActivityViewHolder
    }

    private fun scrollToEnd(list: RecyclerView) = list.scrollBy(0, 100000)

    /** H1: Home's bottom tabs switch the screen; the push extras tab=rewards and activityId open their targets. */
    @Test
    fun homeTabsAndPushExtras() {
        val home = home("alice", "alice123") { putExtra("tab", "rewards"); putExtra("activityId", "101"); putExtra("isModContent", true) }
        val menu = navigation(home).menu
        assertEquals(listOf("Explore", "Rewards", "Profile", "Notifications", "Announcements"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        waitFor { shown(home) is RewardsFragment }
        val detail = started(home)
        assertEquals(ActivityDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("101", detail.getStringExtra("activityId"))
        assertTrue(detail.getBooleanExtra("isModContent", false))
        navigation(home).setCurrentItem(3)
        waitFor { shown(home) is NotificationsFragment && shown(home)!!.view != null }

        // without rewards there is no Rewards tab: the second tab is the profile
        MyPreferences.saveEnabledRewards(false)
        // A copy of the intent without "tab", so the default tab opens; with rewards off 5 tabs
        // become 4.
        val plain = Robolectric.buildActivity(HomeActivity::class.java, Intent(home.intent).apply { removeExtra("tab") }).setup().get()
        assertEquals(4, navigation(plain).menu.size())
        navigation(plain).setCurrentItem(1)
        waitFor { shown(plain) is ProfileFragment }
    }

    /** H2: the post-login settings give the labels, and each required action starts in turn until none is left. */
    @Test
    fun postLoginSettingsLabelsAndRequiredActions() {
        MyPreferences.saveMessagesLabel("old")
        val alice = home("alice", "alice123")
        waitFor { MyPreferences.getMessagesLabel() == "Messages" }
        assertNull(shadowOf(alice).nextStartedActivity)

        // bob must accept the privacy terms: refusing them quits Home
        val refusing = home("bob", "bob123")
        val gdpr = started(refusing)
        assertEquals(GPDRWebContainerActivity::class.java.name, gdpr.component!!.className)
        assertTrue(gdpr.getStringExtra("htmlData")!!.contains("Your data"))
        // Cancelling the terms finishes Home.
        shadowOf(refusing).receiveResult(gdpr, Activity.RESULT_CANCELED, null)
        assertTrue(refusing.isFinishing)

        // accepting them leads on to the profile questions, then to the required survey
        val bob = Robolectric.buildActivity(HomeActivity::class.java, refusing.intent).setup().get()
        val terms = started(bob)
        // Accepted on the server before answering OK, so Home's next check moves on to the
        // following action.
        FuelCycleApi.endpoints.acceptGPDR().toBlocking().first()
        shadowOf(bob).receiveResult(terms, Activity.RESULT_OK, null)
        val questions = started(bob)
        assertEquals(ProfileQuestionsActivity::class.java.name, questions.component!!.className)
        // Answers the profile questions on the server first, for the same reason.
        FuelCycleApi.endpoints.saveProfileQuestions(ConfigHelper.getBaseUrl() + "/api/saveProfileQuestions?question_1001=1102").toBlocking().first()
        shadowOf(bob).receiveResult(questions, Activity.RESULT_OK, null)
        val survey = started(bob)
        assertEquals(WebContainerActivity::class.java.name, survey.component!!.className)
        assertTrue(survey.getStringExtra("url")!!.contains("402"))
    }

    /** H3: the count of new notifications comes from /api/alert at each Home start and marks that many rows. */
    @Test
    fun alertCountMarksTheNewNotifications() {
        val home = home("alice", "alice123")
        // 6 new notifications: 7 rows, the top 6 marked.
        waitFor { MyPreferences.getNewNotifications() == 6 }
        navigation(home).setCurrentItem(3)
        var list: ListView? = null
        waitFor { list = shown(home)?.view?.findViewById(R.id.list_view_notification); list?.adapter?.count == 7 }
        val dots = { (0 until 6).map { list!!.adapter.getView(it, null, list).findViewById<View>(R.id.redCircle).visibility } }
        assertEquals(List(6) { View.VISIBLE }, dots())

        // read now; then bob comments once more: the next Home start counts one new notification
        MyPreferences.saveNewNotification(-1)
        Robolectric.buildActivity(HomeActivity::class.java, home.intent).setup()
        // This Home start reads the count as 0.
        waitFor { MyPreferences.getNewNotifications() == 0 }
        switchUser()
        ScreenSupport.loginAs("bob", "bob123")
        // Bob's like is the one new event; 8 rows, and only the first is marked.
        FuelCycleApi.endpoints.likeContentComment("101", "304").toBlocking().first()
        val again = home("alice", "alice123")
        waitFor { MyPreferences.getNewNotifications() == 1 }
        navigation(again).setCurrentItem(3)
        waitFor { list = shown(again)?.view?.findViewById(R.id.list_view_notification); list?.adapter?.count == 8 }
        assertEquals(listOf(View.VISIBLE) + List(6) { View.INVISIBLE }, (0 until 7).map { list!!.adapter.getView(it, null, list).findViewById<View>(R.id.redCircle).visibility })
    }

    /** H4: explore shows Featured, Latest, the topics and the categories as tabs; a topic and a category list their own items. */
    @Test
    fun exploreTopicsAndCategoriesAsTabs() {
        val home = home("alice", "alice123")
        val pager = explore(home)
        assertEquals(listOf("Featured", "Latest", "Food & Drink", "Travel", "Tech", "Surveys", "Discussions", "Photo missions"),
                (0 until 8).map { pager.adapter!!.getPageTitle(it).toString() })
        assertTrue(ScreenSupport.visibleTexts(home).containsAll(listOf("Featured", "Latest", "Travel", "Photo missions")))
        assertEquals(listOf("Best summer trip", "City secrets"), titles(tab(pager, 3, 2)))
        assertEquals(listOf("Your usual breakfast", "Secret spot check-in"), titles(tab(pager, 5, 2)))
    }

    /** H5: a list loads its next page at the end (a forum with no posts too); a category stops asking once a page comes back empty (the other tabs still load theirs). */
    @Test
    fun activityListsLoadNextPagesUntilTheLast() {
        val pager = explore(home("alice", "alice123"))
        val photos = tab(pager, 7, 10)
        val presenter = (pager.adapter as CategoriesAdapter).mPresenter
        val last = photos.adapter as ActivitiesAdapter
        scrollToEnd(photos)
        // The second page adds one row (10 to 11) and more remain; the third comes back empty and
        // the count stays 11.
        waitFor { photos.adapter!!.itemCount == 11 && last !in presenter.loading }
        assertFalse(last in presenter.noMoreActivities)
        scrollToEnd(photos)
        waitFor { last in presenter.noMoreActivities && last !in presenter.loading }
        assertEquals(11, photos.adapter!!.itemCount)

        val featured = tab(pager, 0, 10)
        assertEquals(listOf("Your usual breakfast", "Best summer trip", "Talk to us on video"), titles(featured).take(3))
        scrollToEnd(featured)
        waitFor { featured.adapter!!.itemCount == 12 }
        assertEquals(listOf("Photo mission 4a", "Photo mission 5a"), titles(featured).takeLast(2))

        val latest = tab(pager, 1, 10)     // its next page holds a forum with no posts yet
        scrollToEnd(latest)
        waitFor { latest.adapter!!.itemCount == 12 }
        assertTrue(titles(latest).contains("Ideas box"))
    }

    /** H6: a mod activity, a member forum, a forum post and "submit new" on an empty forum open their screens. */
    @Test
    fun openActivitiesForumsPostsAndSubmitNew() {
        val home = home("alice", "alice123")
        val featured = tab(explore(home), 0, 10)
        row(featured, "Your usual breakfast").titleTextView.performClick()
        val mod = started(home)
        assertEquals(ActivityDetailActivity::class.java.name to "101", mod.component!!.className to mod.getStringExtra("activityId"))
        assertTrue(mod.getBooleanExtra("isModContent", false))

        val lounge = row(featured, "Member lounge") as ActivitiesAdapter.UserActivityViewHolder
        lounge.titleTextView.performClick()
        val forum = started(home)
        assertEquals(MemberForumActivity::class.java.name to "34", forum.component!!.className to forum.getStringExtra("activityId"))
        val pages = lounge.userContentPager
        // The forum row has its own pager of posts; the page titled "Hello everyone" is picked.
        val page = { (0 until pages.childCount).map { pages.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.titleTextView).text == "Hello everyone" } }
        waitFor { page() != null }
        page()!!.performClick()
        val post = started(home)
        assertEquals(ActivityDetailActivity::class.java.name to "111", post.component!!.className to post.getStringExtra("activityId"))
        assertFalse(post.getBooleanExtra("isModContent", true))

        (row(featured, "Ideas box") as ActivitiesAdapter.UserActivityViewHolder).userContentLayout.performClick()
        val submit = started(home)
        assertEquals(MemberForumActivity::class.java.name to "37", submit.component!!.className to submit.getStringExtra("activityId"))
        assertTrue(submit.getBooleanExtra("isPosting", false))
    }

    /** H7: the moderator message shows as a banner that slides open and closed, and once dismissed stays away. */
    @Test
    fun moderatorMessageBanner() {
        val home = home("alice", "alice123")
        val banner = home.findViewById<View>(R.id.slideView)
        val shade = home.findViewById<View>(R.id.transparentView)
        waitFor { banner.visibility == View.VISIBLE }
        assertTrue(ScreenSupport.visibleTexts(home).containsAll(listOf("Welcome back!", "moderator", "MODERATOR",
                "New activities every Monday. Thanks for taking part.")))
        banner.performClick()
        // Open: shade opaque, banner at rest. Closed: shade clear, banner moved down.
        waitFor { shade.alpha == 1f && banner.translationY == 0f }
        banner.performClick()
        waitFor { shade.alpha == 0f && banner.translationY > 0f }

        home.findViewById<View>(R.id.closeModeratorMessageImageView).performClick()
        waitFor { banner.visibility == View.INVISIBLE }
        // The dismissal persists into a new Home.
        val again = Robolectric.buildActivity(HomeActivity::class.java, home.intent).setup().get()
        tab(explore(again), 0, 10)
        assertEquals(View.INVISIBLE, again.findViewById<View>(R.id.slideView).visibility)
    }

    /** H8: after login Home offers the app icons once; cancelled, it does not come back. */
    @Test
    fun appIconDialogShownOnce() {
        switchUser()
        val intent = ScreenSupport.loginAs("alice", "alice123")
        // Cleared after setup set it, so this login shows the icon dialog.
        MyPreferences.saveDismissIconDialog(null)
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        assertTrue(ScreenSupport.visibleTexts(home).contains("Choose an app icon"))
        home.window.decorView.findViewById<View>(R.id.cancelText).performClick()
        waitFor { !ScreenSupport.visibleTexts(home).contains("Choose an app icon") }
        val again = Robolectric.buildActivity(HomeActivity::class.java, home.intent).setup().get()
        assertFalse(ScreenSupport.visibleTexts(again).contains("Choose an app icon"))
    }

    /** H9: when the community uses push notifications Home asks about them once. */
    @Test
    fun pushNotificationPromptShownOnce() {
        MyPreferences.saveShowedPushNotificationDialog(false)
        val home = home("alice", "alice123")
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val prompt = ShadowDialog.getLatestDialog()
        prompt.findViewById<View>(R.id.dialogButton).performClick()
        assertFalse(prompt.isShowing)
        // Counted now, so a second Home that shows no prompt leaves this unchanged.
        val shown = ShadowDialog.getShownDialogs().size
        val again = Robolectric.buildActivity(HomeActivity::class.java, home.intent).setup().get()
        tab(explore(again), 0, 10)
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    /** Z1: offline, Home shows the connection banner; back online it hides it and loads the post-login settings again. */
    @Test
    fun offlineBannerAndResumeWhenBackOnline() {
        val home = home("alice", "alice123")
        tab(explore(home), 0, 10)
        val manager = RuntimeEnvironment.application.getSystemService(ConnectivityManager::class.java)
        val network = ShadowNetwork.newInstance(1)
        // a screen that was closed no longer listens for the connection (it would load again when back online)
        val listening = shadowOf(manager).networkCallbacks.size
        val closed = Robolectric.buildActivity(ActivityDetailActivity::class.java, Intent(home, ActivityDetailActivity::class.java).putExtra("activityId", "101")).setup()
        waitFor { shadowOf(manager).networkCallbacks.size > listening }
        closed.pause().stop().destroy()
        waitFor { shadowOf(manager).networkCallbacks.size == listening }
        // Connectivity and the app's flag are restored even on failure, or later tests would run
        // offline.
        try {
            shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED))
            shadowOf(manager).networkCallbacks.forEach { it.onLost(network) }
            waitFor { home.findViewById<View>(R.id.errorLayout).visibility == View.VISIBLE }
            assertTrue(ScreenSupport.visibleTexts(home).contains("No internet connection."))

            // Overwritten so that a reload of the post-login settings shows up as the label coming
            // back.
            MyPreferences.saveAnnouncementsLabel("offline")
            shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
            shadowOf(manager).networkCallbacks.forEach { it.onAvailable(network) }
            waitFor(30000) { home.findViewById<View>(R.id.errorLayout).visibility == View.GONE && MyPreferences.getAnnouncementsLabel() == "Announcements" }
        } finally {
            shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
            FCApp.isConnectedToInternet = true
        }
    }

    /** Z2: a read-only member (dave) must first complete his account, and "submit new" stops him with a notice. */
    @Test
    fun readOnlyMemberIsStopped() {
        val home = home("dave", "dave123")
        // Dave is sent to account settings first.
        assertEquals(AccountSettingsActivity::class.java.name, started(home).component!!.className)
        waitFor { MyPreferences.getReadOnly() }
        (row(tab(explore(home), 0, 10), "Ideas box") as ActivitiesAdapter.UserActivityViewHolder).userContentLayout.performClick()
        assertEquals(home.getString(R.string.no_posting_only_read), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(home).nextStartedActivity)
    }

    /** H4, H5 with the network down: the tabs and a list's next page load again once it is back. */
    @Test
    fun exploreAndItsListsLoadAgainAfterANetworkFailure() {
        val home = home("alice", "alice123")
        val pager = explore(home)
        val presenter = (pager.adapter as CategoriesAdapter).mPresenter
        // Pairs of tab position and row count after one more page: the category gains one row,
        // Featured two.
        for ((position, more) in listOf(7 to 11, 0 to 12)) {     // a category's next page, then Featured's
            val list = tab(pager, position, 10)
            // Stopped before scrolling, so the next-page request fails and the list stays at 10
            // rows.
            server.stop()
            scrollToEnd(list)
            val adapter = list.adapter as ActivitiesAdapter
            waitFor { adapter !in presenter.loading }
            assertEquals(10, adapter.itemCount)
            // Restarted on the same port, so the app's base URL stays valid.
            server = StubServer.start(System.getProperty("stub.port", "8089").toInt())
            // Scrolling back a little first makes the next scroll to the end ask for the page
            // again.
            list.scrollBy(0, -300)
            scrollToEnd(list)
            waitFor { list.adapter!!.itemCount == more }
        }

        // the topics can't be had: explore stops loading and still shows Featured and Latest
        server.stop()
        // Leaving explore and coming back rebuilds it while the topics can't be fetched; only the
        // 2 fixed tabs remain.
        navigation(home).setCurrentItem(2)
        waitFor { shown(home) is ProfileFragment }
        navigation(home).setCurrentItem(0)
        waitFor { (shown(home) as? ExploreFragment)?.view != null }
        val explore = shown(home) as ExploreFragment
        waitFor { explore.viewPager.adapter?.count == 2 && explore.progressBar.visibility == View.GONE }
    }

    /** H4: the rows of a tab swiped out of the pager's reach no longer listen to the event bus. */
    @Test
    fun rowsOfADestroyedTabLeaveTheEventBus() {
        val pager = explore(home("alice", "alice123"))
        val featured = tab(pager, 0, 10)
        val rows = (0 until featured.childCount).map { featured.getChildViewHolder(featured.getChildAt(it)) }
        assertTrue(rows.isNotEmpty())
        // Reads BusProvider's private registered list by reflection; each wait reads it again
        // through this reference.
        val registered = BusProvider::class.java.getDeclaredField("registeredObjects").apply { isAccessible = true }.get(null) as List<*>
        waitFor { registered.containsAll(rows) }
        // Moving to tab 7 takes tab 0 out of the pager's kept pages, so its rows are destroyed.
        tab(pager, 7, 10)
        waitFor { rows.none { it in registered } }
    }
}
