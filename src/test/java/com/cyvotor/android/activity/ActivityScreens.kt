package com.cyvotor.android.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cyvotor.android.ScreenSupport
import com.cyvotor.android.api.FuelCycleApi
import com.cyvotor.android.api.model.Content
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import java.util.Random
import javax.imageio.ImageIO

/** Helpers of the activity-detail and member-forum tests: opening screens as the app does, reading and driving them. */
internal object ActivityScreens {

    /**
     * A new lookup on each use, so the application built for the current test is always the one
     * used.
     */
    val app get() = RuntimeEnvironment.getApplication()

    /** The detail screen with the extras the app's lists put in. */
    fun detail(id: String, isModContent: Boolean) = Robolectric.buildActivity(ActivityDetailActivity::class.java,
            Intent(app, ActivityDetailActivity::class.java).putExtra("activityId", id).putExtra("isModContent", isModContent)).setup()

    fun forum(id: String) = Robolectric.buildActivity(MemberForumActivity::class.java,
            Intent(app, MemberForumActivity::class.java).putExtra("activityId", id)).setup()

    fun texts(activity: Activity) = ScreenSupport.visibleTexts(activity)

    /** Waits for the next screen the app starts (of this class, or an implicit intent for null), skipping the others
     *  that Robolectric keeps in its one application-wide list (e.g. Home, started by the login). */
    fun started(activity: Activity, cls: Class<*>?, forResult: Boolean = false): Intent {
        var found: Intent? = null
        ScreenSupport.waitFor {
            val shadow = shadowOf(activity)
            while (found == null) {
                // Stops once Robolectric's list is empty; waitFor then runs the block again, and
                // later starts are seen.
                val next = (if (forResult) shadow.nextStartedActivityForResult?.intent else shadow.nextStartedActivity) ?: break
                // A null cls matches only an intent with no component (an implicit intent). Every
                // intent looked at here is taken off the list, so one skipped now can't be found
                // by a later call.
                if (next.component?.className == cls?.name) found = next
            }
            found != null
        }
        return found!!
    }

    /** The visible TextView that shows exactly this text. */
    fun find(root: View, text: String): TextView? {
        // A hidden view hides its whole subtree, so its children are never matched.
        if (root.visibility != View.VISIBLE) return null
        if (root is TextView && root.text.toString() == text) return root
        // Depth first in child order: the first match found wins.
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    fun find(activity: Activity, text: String) = find(activity.window.decorView, text)

    /** Waits until the text shows and taps it. */
    fun tap(activity: Activity, text: String) {
        ScreenSupport.waitFor { find(activity, text) != null }
        find(activity, text)!!.performClick()
    }

    /** Waits until a shown dialog holds the text and taps it. */
    fun tapInDialog(text: String) {
        fun view() = org.robolectric.shadows.ShadowDialog.getShownDialogs().filter { it.isShowing }
                .mapNotNull { find(it.window!!.decorView, text) }.firstOrNull()
        ScreenSupport.waitFor { view() != null }
        view()!!.performClick()
    }

    /** Taps the photo grid's last cell, the "Add media" tile. */
    fun tapAddMedia(activity: Activity) {
        val grid = activity.findViewById<android.widget.GridView>(com.cyvotor.android.library.R.id.photosGridView)
        // The last cell is count - 1; getView is given no convertView, so the cell is built fresh
        // rather than taken from the grid's children.
        grid.adapter.getView(grid.adapter.count - 1, null, grid).performClick()
    }

    /** Taps the layout (by id) around a shown text, where the app put the click listener. */
    fun tapLayoutOf(activity: Activity, text: String, id: Int) {
        ScreenSupport.waitFor { find(activity, text) != null }
        rowOf(find(activity, text)!!, id).findViewById<View>(id).performClick()
    }

    /** The closest ancestor of the view (a list row) that holds a view with this id. */
    fun rowOf(view: View, id: Int): View {
        var v: View = view
        // If no ancestor holds the id, this reaches the root, whose parent is not a View, and the
        // cast fails.
        while (v.findViewById<View>(id) == null) v = v.parent as View
        return v
    }

    fun pause(ms: Long) {
        // The condition never holds, so this always runs the full ms; runCatching swallows the
        // failure that ends it.
        runCatching { ScreenSupport.waitFor(ms) { false } }
    }

    /** The content as the server now gives it to the logged-in member (the app's own API client). */
    fun content(id: String): Content = FuelCycleApi.endpoints.getContent(id).toBlocking().first().data!!.content!!

    /** The device is at (lat, lng): location permission granted and a fresh fix. */
    fun placeDeviceAt(lat: Double, lng: Double) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val fix = Location(LocationManager.GPS_PROVIDER)
        fix.latitude = lat
        fix.longitude = lng
        fix.time = System.currentTimeMillis()
        shadowOf(manager).simulateLocation(fix)
    }

    /** A PNG file as the gallery would hold it; a noisy one is big (slow to upload). */
    fun png(name: String, size: Int, noisy: Boolean): File {
        val image = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
        // Fixed seed: the noisy image has the same bytes every run. Random pixels barely compress:
        // at size 1000 that is 1,000,000 pixels, about 3 MB of RGB, while the flat colour packs
        // into a tiny file.
        val random = Random(1)
        for (x in 0 until size) for (y in 0 until size) image.setRGB(x, y, if (noisy) random.nextInt() else 0x3366CC)
        val file = File(app.cacheDir, name)
        ImageIO.write(image, "png", file)
        return file
    }

    /** Answers the screen's pending request to a device app (gallery, document picker) with this file. */
    fun answerWithFile(activity: Activity, file: File) {
        // The picker request is implicit, so it is found with a null class among the for-result
        // starts.
        val request = started(activity, null, true)
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** One external storage as on a device: the app's external files dir lies inside the shared storage that
     *  its FileProvider serves (Robolectric keeps them apart, and FileProvider caches its roots across tests). */
    fun oneExternalStorage() {
        // The storage root is the part of the path before "/Android/data/". If the path has no
        // such segment, substringBefore keeps the whole path.
        val root = File(app.getExternalFilesDir(null)!!.path.substringBefore("/Android/data/"))
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(root.toPath())
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath())
        (android.support.v4.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Answers the pending camera request: the camera writes the photo or video to the app's EXTRA_OUTPUT uri. */
    fun answerCamera(activity: Activity, bytes: ByteArray) {
        val request = started(activity, null, true)
        // The camera's result carries no data; the photo or video is only what was written to this
        // uri.
        val output = request.getParcelableExtra<Uri>(android.provider.MediaStore.EXTRA_OUTPUT)!!
        app.contentResolver.openOutputStream(output)!!.use { it.write(bytes) }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null)
    }
}
