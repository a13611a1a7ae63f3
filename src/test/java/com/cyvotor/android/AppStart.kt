package com.cyvotor.android

import com.cyvotor.android.login.MultiTenantIntroActivity
import com.cyvotor.android.login.SingleTenantLoginActivity
import com.fuelcycle.multitenant.LauncherActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): runs the app as Android would, FCApp and then the launcher activity, against the stub
 * server, prints the texts on the screen and saves it as target/start/screen.png. Not one of the tests.
 * With -Dmultitenant=true it starts the multi-tenant program's launcher instead.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        // Starting the server also resets the app's state, so this run begins as a fresh install.
        val server = ScreenSupport.startServer()
        try {
            // Any value of the multitenant property, even false, selects the multi-tenant
            // launcher.
            val activity = if (System.getProperty("multitenant") == null) {
                Robolectric.buildActivity(SingleTenantLoginActivity::class.java).setup().get()
            } else {
                // the multi-tenant program: its launcher opens the intro (no member logged in)
                val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
                // The intro is built from the intent the launcher started, not from a new intent.
                Robolectric.buildActivity(MultiTenantIntroActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
            }
            // let the pre-login settings call come back and the login panel animate in
            runCatching { ScreenSupport.waitFor(3000) { false } }
            // The wait above always times out after 3000 ms because its condition is false.
            // runCatching drops that AssertionError, so the run goes on.
            println("Screen: " + activity.javaClass.simpleName)
            ScreenSupport.visibleTexts(activity).forEach { println("  " + it) }
            val png = File("target/start/screen.png")
            ScreenSupport.screenshot(activity, png)
            println("Saved " + png.absolutePath)
        } finally {
            // The server is stopped even when setup or the screenshot throws.
            server.stop()
        }
    }
}
