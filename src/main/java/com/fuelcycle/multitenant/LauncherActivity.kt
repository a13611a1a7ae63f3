package com.fuelcycle.multitenant

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.cyvotor.android.helper.DeepLinkHelper
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.helper.UserHelper
import com.cyvotor.android.home.HomeActivity

/**
 * Start of the multi-tenant program: marks the app multi-tenant, then follows the link it was opened with (the
 * server's mails) or opens Home for a logged-in member, the intro otherwise.
 */
class LauncherActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyPreferences.saveIsMultitenant(true)
        val link = intent.dataString
        if (link != null) {
            DeepLinkHelper.processLink(this, link)
        } else if (UserHelper.isUserLoggedIn()) {
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        } else {
            DeepLinkHelper.login(this)
        }
    }

    // back from the screen that a link opened (the activity, the forum): the launcher has none of its own, Home
    override fun onRestart() {
        super.onRestart()
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }
}
