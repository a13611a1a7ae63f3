package com.cyvotor.android.profile

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.View
import android.widget.TextView
import butterknife.internal.DebouncingOnClickListener
import com.cyvotor.android.ScreenSupport
import com.cyvotor.android.home.HomeActivity
import com.cyvotor.android.library.R
import com.cyvotor.stubserver.StubServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Steps shared by the profile and rewards job tests. */
object JobSteps {

    /** Logs in, opens Home and taps the bottom navigation item; returns the tab's fragment once its view is up. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> homeTab(user: String, password: String, itemId: Int): T {
        // ButterKnife's click debouncing is static: a click whose re-enabling post never ran blocks all later clicks
        DebouncingOnClickListener::class.java.getDeclaredField("enabled").apply { isAccessible = true }.setBoolean(null, true)
        val home = Robolectric.buildActivity(HomeActivity::class.java, ScreenSupport.loginAs(user, password)).setup().get()
        val navigation = home.findViewById<BottomNavigationViewEx>(R.id.bottom_navigation)
        // first {} throws if no menu item has this id, so a wrong id fails here rather than timing
        // out later.
        navigation.setCurrentItem((0 until navigation.menu.size()).first { navigation.menu.getItem(it).itemId == itemId })
        var fragment: Fragment? = null
        // The container's fragment is swapped asynchronously, so the lookup is repeated inside the
        // wait.
        ScreenSupport.waitFor {
            fragment = home.supportFragmentManager.findFragmentById(R.id.fragmentContainer)
            // Requiring the checked item as well keeps a fragment from the previously selected tab
            // from being returned.
            fragment?.view != null && navigation.menu.findItem(itemId).isChecked
        }
        // The cast is unchecked, so a wrong T fails only where the caller uses the result.
        return fragment as T
    }

    /** The intent of the next activity of this class that the activity started. */
    fun started(from: Activity, screen: Class<out Activity>): Intent {
        var intent: Intent?
        do {
            // nextStartedActivity removes each intent it returns, so intents for other classes are
            // dropped on the way and later calls will not see them.
            intent = shadowOf(from).nextStartedActivity
        } while (intent != null && intent.component?.className != screen.name)
        // The loop stops at null when no queued intent matches.
        assertNotNull("${screen.simpleName} was not started", intent)
        return intent!!
    }

    fun activityOf(view: View): Activity {
        var context = view.context
        // Unwraps ContextWrapper layers; a context that is neither an Activity nor a wrapper
        // throws here.
        while (context !is Activity) context = (context as ContextWrapper).baseContext
        return context
    }

    /**
     * Unlike started, this peeks and leaves the queue unchanged.
     */
    fun peekStarted(from: Activity): Boolean = shadowOf(from).peekNextStartedActivity() != null

    fun <T : Activity> open(from: Activity, screen: Class<T>): T =
            Robolectric.buildActivity(screen, started(from, screen)).setup().get()

    /**
     * Null when no dialog was shown, it is no longer showing, or it has no standard message view.
     */
    fun dialogMessage(): String? =
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Lets the main looper and the app's threads run for a while. */
    fun settle() {
        var rounds = 0
        // waitFor returns once the block is true, so the counter makes it go through eleven rounds
        // whatever the app does.
        ScreenSupport.waitFor { ++rounds > 10 }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A server on the usual port whose seed (stubs/server/data.json) is first changed by [edit]. */
    fun seededServer(edit: (JsonObject) -> Unit): StubServer {
        var dir = File("").absoluteFile
        // Climbs from the working directory; parentFile becomes null past the root if the seed is
        // never found.
        while (!File(dir, "stubs/server/data.json").exists()) dir = dir.parentFile
        val seed = JsonParser().parse(File(dir, "stubs/server/data.json").readText()).asJsonObject
        edit(seed)
        // The edited seed goes to a temp file, so the seed on disk never changes.
        val file = File.createTempFile("seed", ".json").also { it.writeText(seed.toString()) }
        // Same property and default as the plain restart in ProfileJobsTest.
        return StubServer.start(System.getProperty("stub.port", "8089").toInt(), file.path)
    }
}
