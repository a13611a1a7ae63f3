/*
 * Keeps process-wide objects in a companion that onCreate fills once per process: the application
 * instance, package name, cookie store, screen size in pixels, default Calligraphy font and a
 * Mixpanel analytics object. Other code reads them through the companion properties or the getter
 * functions. A read before onCreate runs finds null, and applicationId throws instead because it
 * is lateinit.
 */
package com.cyvotor.android

import android.app.Application
import android.provider.Settings

import com.cyvotor.android.analytics.Analytics
import com.cyvotor.android.analytics.MixPanelAnalyticsImpl
import com.cyvotor.android.helper.ImageHelper
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.helper.PersistentCookieStore
import com.cyvotor.android.library.R

import uk.co.chrisjenx.calligraphy.CalligraphyConfig

/**
 * The application: holds the app-wide objects the screens and helpers reach through the companion.
 */
class FCApp : Application() {

    companion object {

        var application: FCApp? = null

        lateinit var applicationId: String

        var analyticsManager: Analytics? = null

        /**
         * Created when the companion is first loaded, not in onCreate, so unlike most fields here
         * it is never null.
         */
        var imageHelper: ImageHelper = ImageHelper()

        var cookieStore: PersistentCookieStore? = null

        var cancelGlobalUpload: Boolean = false

        /**
         * Pixel size of the display as onCreate saw it; onCreate does not update these later, for
         * example after a rotation.
         */
        var screenWidth: Int? = null

        var screenHeight: Int? = null

        var isConnectedToInternet: Boolean = true

        // Getter-style forms used by the Kotlin callers (the properties above serve the property-style and Java callers)
        @JvmName("getApplicationNotNull")
        fun getApplication(): FCApp = application!!

        @JvmName("getAnalyticsManagerFun")
        fun getAnalyticsManager(): Analytics? = analyticsManager

        @JvmName("getImageHelperFun")
        fun getImageHelper(): ImageHelper = imageHelper

        @JvmName("isConnectedToInternetFun")
        fun isConnectedToInternet(): Boolean = isConnectedToInternet

        /**
         * Reads the device's ANDROID_ID through the application's content resolver, so it needs
         * onCreate to have set application first.
         */
        fun getDeviceId(): String? {
            return Settings.Secure.getString(application?.contentResolver, Settings.Secure.ANDROID_ID)
        }
    }

    /**
     * Multi-tenant setups take the community from preferences, which may give null; otherwise it
     * is the app_name string.
     */
    val communityName: String?
        get() = if (MyPreferences.isMultiTenant()) MyPreferences.getMultitenantCommunity() else getString(R.string.app_name)

    override fun onCreate() {
        super.onCreate()
        // MyPreferences and FuelCycleApi read these in their static initialisers
        application = this
        applicationId = packageName
        cookieStore = PersistentCookieStore(this)

        val displayMetrics = resources.displayMetrics
        screenWidth = displayMetrics.widthPixels
        screenHeight = displayMetrics.heightPixels

        CalligraphyConfig.initDefault(CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/SFUIDisplay-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build())

        analyticsManager = MixPanelAnalyticsImpl(this)
    }

    /**
     * Scales by the display density, e.g. 16dp at density 2.0 gives 32.0 pixels.
     */
    fun convertDpToPixels(dp: Float): Float {
        return dp * resources.displayMetrics.density
    }
}
