package com.cyvotor.android

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import butterknife.internal.DebouncingOnClickListener
import com.cyvotor.android.FCApp
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.library.R
import com.cyvotor.android.login.SingleTenantLoginActivity
import com.cyvotor.stubserver.StubServer
import com.squareup.otto.Bus
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** Test helpers: the stub server on the port of BuildConfig.API_URL, waiting on the app's threads, reading the screen. */
object ScreenSupport {

    /** Logs in on the launcher screen as a member would and returns the intent it starts (Home). */
    fun loginAs(userName: String, password: String): Intent {
        val login = Robolectric.buildActivity(SingleTenantLoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.usernameEditText).setText(userName)
        login.findViewById<EditText>(R.id.passwordEditText).setText(password)
        login.findViewById<View>(R.id.loginButton).performClick()
        // The click starts the login request. The main looper is pumped until the screen starts
        // Home's intent.
        waitFor { shadowOf(login).peekNextStartedActivity() != null }
        // nextStartedActivity consumes the intent, unlike the peek above.
        return shadowOf(login).nextStartedActivity
    }

    fun startServer(): StubServer {
        // State is reset before the server starts, so no earlier test's preferences or cookies
        // carry over.
        resetAppState()
        // The port defaults to 8089. The stub.port property overrides it and must parse as an Int.
        return StubServer.start(System.getProperty("stub.port", "8089").toInt())
    }

    /**
     * The app keeps singletons for the life of the process (the preferences and cookies of the first Application of
     * the JVM, the event bus): each test starts from a fresh install, as on a device.
     */
    private fun resetAppState() {
        // Private static fields are reached by reflection. Renaming them in the app makes this
        // throw NoSuchFieldException.
        val preferences = MyPreferences::class.java.getDeclaredField("sharedPreferences")
        preferences.isAccessible = true
        (preferences.get(null) as SharedPreferences).edit().clear().commit()
        FuelCycleApi.cookiesStore?.removeAll()
        // An earlier test may have left the app marked offline.
        FCApp.isConnectedToInternet = true
        // These are Otto's subscriber and producer maps. If they are not cleared, handlers
        // registered by earlier tests still receive events.
        for (name in listOf("handlersByType", "producersByType")) {
            val field = Bus::class.java.getDeclaredField(name)
            field.isAccessible = true
            (field.get(BusProvider.instance) as MutableMap<*, *>).clear()
        }
        // BusProvider's own list of registered objects is cleared together with the bus maps.
        val registered = BusProvider::class.java.getDeclaredField("registeredObjects")
        registered.isAccessible = true
        (registered.get(null) as MutableList<*>).clear()
        // the app-wide location helper holds the client of an earlier test's Application
        com.cyvotor.android.helper.LocationManager::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        // ButterKnife's click debouncing is static: a click whose re-enabling post never ran blocks all later clicks
        DebouncingOnClickListener::class.java.getDeclaredField("enabled").apply { isAccessible = true }.setBoolean(null, true)
    }

    /** Runs the main looper until the condition holds (the app's network calls run on Rx's io threads). */
    fun waitFor(timeoutMs: Long = 20000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Runs the main-looper tasks due within 20 ms of looper time, then checks the
            // condition. Results from the io threads are posted back to this looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            // The timeout is measured in wall-clock time, so the default is 20 s of real time.
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
            // Sleeps so the background threads can make progress between pumps.
            Thread.sleep(20)
        }
    }

    /** The texts a member sees on the activity's window, in layout order. */
    fun visibleTexts(activity: Activity): List<String> {
        val texts = ArrayList<String>()
        fun walk(view: View) {
            // An INVISIBLE or GONE view hides its whole subtree, so its children are skipped too.
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return texts
    }

    fun screenshot(activity: Activity, file: File) {
        val view = activity.window.decorView
        // Width and height are kept at 1 or more, because createBitmap rejects 0 when the view has
        // not been laid out.
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile.mkdirs()
        // PNG is lossless, so the quality value 100 has no effect on it.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
