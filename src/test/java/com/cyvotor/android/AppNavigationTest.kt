package com.cyvotor.android

import android.support.v4.app.Fragment
import com.cyvotor.android.home.HomeActivity
import com.cyvotor.android.library.R
import com.cyvotor.stubserver.StubServer
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The app as Android starts it: the launcher, a login against the stub server, then each of Home's tabs. */
@RunWith(RobolectricTestRunner::class)
class AppNavigationTest {

    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = ScreenSupport.startServer()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun launcherLogsInAndOpensEveryHomeTab() {
        val homeIntent = ScreenSupport.loginAs("alice", "alice123")
        assertEquals(HomeActivity::class.java.name, homeIntent.component!!.className)

        val home = Robolectric.buildActivity(HomeActivity::class.java, homeIntent).setup().get()
        val navigation = home.findViewById<BottomNavigationViewEx>(R.id.bottom_navigation)
        val shown = HashSet<Class<*>>()
        for (i in 0 until navigation.menu.size()) {
            navigation.setCurrentItem(i)
            var fragment: Fragment? = null
            ScreenSupport.waitFor {
                fragment = home.supportFragmentManager.findFragmentById(R.id.fragmentContainer)
                fragment?.view != null && fragment!!.javaClass !in shown
            }
            assertNotNull(fragment!!.view)
            shown.add(fragment!!.javaClass)
        }
        assertEquals(navigation.menu.size(), shown.size)
    }
}
