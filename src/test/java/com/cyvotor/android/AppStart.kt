package com.cyvotor.android

import com.cyvotor.android.login.SingleTenantLoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): runs the app as Android would, FCApp and then the launcher activity, against the stub
 * server, prints the texts on the screen and saves it as target/start/screen.png. Not one of the tests.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val server = ScreenSupport.startServer()
        try {
            val activity = Robolectric.buildActivity(SingleTenantLoginActivity::class.java).setup().get()
            // let the pre-login settings call come back and the login panel animate in
            runCatching { ScreenSupport.waitFor(3000) { false } }
            println("Screen: " + activity.javaClass.simpleName)
            ScreenSupport.visibleTexts(activity).forEach { println("  " + it) }
            val png = File("target/start/screen.png")
            ScreenSupport.screenshot(activity, png)
            println("Saved " + png.absolutePath)
        } finally {
            server.stop()
        }
    }
}
