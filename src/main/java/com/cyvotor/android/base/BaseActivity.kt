/*
 * Gives every subclass a shared shell: onCreate inflates base_activity, whose toolbar, error
 * layout and retry views sit around a childLayout, and setContentView places the subclass content
 * inside that child and installs the shell as the window content. Subclasses must call
 * super.onCreate before setContentView, because setContentView dereferences rootView. Connectivity
 * updates from ReactiveNetwork reach onConnected on the main thread, which swaps the content for
 * the error layout after a delay and tells the presenter about reconnection. A layout listener
 * estimates soft keyboard visibility and posts it on the bus, while the bus listener is registered
 * only between onResume and onPause.
 */
package com.cyvotor.android.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.net.NetworkInfo
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.ButterKnife
import butterknife.Unbinder

import com.daimajia.numberprogressbar.NumberProgressBar
import com.cyvotor.android.FCApp
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.base.view.BaseView
import com.cyvotor.android.events.KeyboardShowEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.CustomPicasso
import com.cyvotor.android.helper.DeepLinkHelper
import com.cyvotor.android.helper.KeyboardHelper
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.library.R
import com.cyvotor.android.login.MultiTenantIntroActivity
import com.cyvotor.android.login.SingleTenantLoginActivity
import com.cyvotor.android.profile.presenter.SettingsPresenter
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.squareup.picasso.RequestCreator
import com.wang.avi.AVLoadingIndicatorView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.atomic.AtomicReference

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

/**
 * Subclasses supply getPresenter, which onConnected calls when the connection comes back.
 */
abstract class BaseActivity : AppCompatActivity(), BaseView {

    /**
     * Holds saved state after recreation, otherwise the intent extras; it stays null when both are
     * absent, and getBundle then throws.
     */
    var mBundle: Bundle? = null
    var unbinder: Unbinder? = null

    var subView: View? = null
    var rootView: RelativeLayout? = null

    var backClickEnabled = true
    var toolbar: Toolbar? = null
    var errorLayout: LinearLayout? = null
    var toolBarProgressBar: AVLoadingIndicatorView? = null
    var connectionProgressBar: AVLoadingIndicatorView? = null
    var tryConnectingTextView: TextView? = null
    var alertDialog: AlertDialog? = null
    var uploadAlertDialog: AlertDialog? = null
    var numberProgressBar: NumberProgressBar? = null
    var progressSubText: TextView? = null
    /**
     * Last connectivity passed to onConnected. It starts true, so a first CONNECTED emission does
     * not count as a reconnection; only a false-to-true change does.
     */
    var isConnected = true
    private var networkChanges: Disposable? = null
    var currentFileUploading: String? = null
    /**
     * Set by onResume and onPause; onConnected shows the error layout only while this is true.
     */
    protected var isInForeground = true

    val CONTAINER_LOGIN_CODE_2 = 50

    var progressMap: HashMap<Int, Int> = HashMap<Int, Int>()

    val BASE_TAG = "BaseActivity"

    /**
     * Built with this activity, registered on the bus in onResume and unregistered in onPause.
     */
    var busEventListener : Any = BaseActivityBusEventListenerClosure(this)

    abstract fun getPresenter(): BasePresenter?


    override fun setEnableBackClick(enable: Boolean) {
        this.backClickEnabled = enable
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(BASE_TAG, "onCreate()")

        super.onCreate(savedInstanceState)
        mBundle = savedInstanceState ?: intent?.extras

        // With a null parent the inflated RelativeLayout itself is returned; it becomes the window
        // content in setContentView.
        rootView = layoutInflater.inflate(R.layout.base_activity, null, true) as RelativeLayout
        errorLayout = ButterKnife.findById<LinearLayout>(rootView!!, R.id.errorLayout)
        toolbar = rootView?.findViewById(R.id.toolbar)
        tryConnectingTextView = rootView?.findViewById(R.id.tryConnectingTextView)
        connectionProgressBar = rootView?.findViewById(R.id.progressBar)
        toolBarProgressBar = toolbar?.findViewById(R.id.toolBarProgressBar)


        // The subscription starts here and is disposed in onDestroy.
        listenToNetworkChanges()

    }

    /**
     * Routes the toolbar Up button through onBackPressed, so backClickEnabled governs it too;
     * returning true for every item keeps all items from reaching the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }

        return true
    }

    override fun onResume() {
        super.onResume()
        isInForeground = true

        // A failing register is printed instead of aborting onResume.
        try {
            BusProvider.register(busEventListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    override fun onPause() {
        super.onPause()
        BusProvider.unregister(busEventListener)
        isInForeground = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // unbinder is still null if setContentView was never called, hence the safe call.
        unbinder?.unbind()
        networkChanges?.dispose()
    }

    override fun setContentView(res: Int) {
        // rootView is passed only for layout params; the view is attached to childLayout by the
        // overload below.
        subView = layoutInflater.inflate(res, rootView, false)
        setContentView(subView!!)
    }

    override fun setContentView(view: View) {
        // Each call adds another child to childLayout and registers another layout listener.
        val containerLayout = ButterKnife.findById<RelativeLayout>(rootView!!, R.id.childLayout)
        containerLayout.addView(view)


        // Runs on every layout pass and posts an event each time, whether or not the keyboard
        // state changed.
        containerLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val r = Rect()

                containerLayout.getWindowVisibleDisplayFrame(r)

                val screenHeight = containerLayout.rootView.height

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                val keypadHeight = screenHeight - r.bottom

                Logger.i(BASE_TAG, "keypadHeight = " + keypadHeight)

                // 0.15 ratio is perhaps enough to determine keypad height.
                KeyboardHelper.isKeyboardShowing = keypadHeight > screenHeight * 0.15
                BusProvider.post(KeyboardShowEvent(KeyboardHelper.isKeyboardShowing))
            }
        })

        // Binds the activity's annotated fields from the subclass view; the Unbinder is released
        // in onDestroy.
        unbinder = ButterKnife.bind(this, view)


        // The shell, not the passed view, becomes the window content, so the toolbar and error
        // layout always wrap the subclass layout.
        super.setContentView(rootView)

    }

    override fun attachBaseContext(newBase: Context) {
        // Wrapping the base context lets Calligraphy apply fonts to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onApiError(message: String) {
        val title = getString(R.string.dialog_alert_title)
        showAlertDialogWithDismiss(title, message)
    }

    override fun navigateToActivity(intent: Intent) {
        startActivity(intent)
    }

    override fun getBaseActivity(): BaseActivity {
        return this
    }

    override fun setShowActionBar(show: Boolean) {
        if (show) {
            supportActionBar?.show()
        } else {
            supportActionBar?.hide()
        }
    }


    override fun onBackPressed() {
        if (backClickEnabled) {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passing CLOSE_ALL on as this activity's own result and finishing lets each activity in a
        // chain started for result close in turn.
        if (resultCode == SettingsPresenter.CLOSE_ALL) {
            Logger.i(BASE_TAG, "Close All")
            setResult(SettingsPresenter.CLOSE_ALL)
            finish()
        }
    }


    override fun showAlertDialogWithTwoOptions(title: String?, message: String, positiveText: String, negativeText: String
                                               , positivelistener: DialogInterface.OnClickListener, negativelistener: DialogInterface.OnClickListener) {

        // Only one dialog is tracked in alertDialog, so a visible one is dismissed before a new
        // one replaces it.
        if (alertDialog != null && alertDialog!!.isShowing) {
            alertDialog?.dismiss()
        }

        var builder: AlertDialog.Builder? = null

        // From Lollipop on, the dialog uses the platform Material light dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog)
        } else {
            builder = AlertDialog.Builder(this)
        }

        // No dialog is built in this method; the builder, title view, texts and listeners are
        // handed to the callback given to into(), which Picasso runs when the logo load finishes.
        val customTitleView = AtomicReference<View?>(layoutInflater.inflate(R.layout.custom_title_dialog_view, null))
        val customTitleImage: ImageView = customTitleView.get()!!.findViewById(R.id.customTitleImage)

        val requestCreator: RequestCreator
        // Single-tenant builds show the bundled drawable; multi-tenant builds load the logo URL
        // stored in preferences.
        if (!MyPreferences.isMultiTenant) {
            requestCreator = CustomPicasso.with(FCApp.getApplication()).load(R.drawable.home_logo)
        } else {
            requestCreator = CustomPicasso.with(FCApp.getApplication()).load(MyPreferences.getDynamicLogoUrl())
        }

        // The image view has just been inflated and not laid out, so its height read here is 0.
        requestCreator.resize(200, customTitleImage.height).into(customTitleImage,
                BaseActivityShowAlertDialogWithTwoOptionsClosure(this, builder, customTitleView, message,
                        negativeText, negativelistener, positiveText, positivelistener, title))
    }

    /**
     * Same dialog with no title.
     */
    override fun showAlertDialogWithTwoOptions(message: String, positiveText: String, negativeText: String, positivelistener: DialogInterface.OnClickListener, negativelistener: DialogInterface.OnClickListener) {
        showAlertDialogWithTwoOptions(null, message, positiveText, negativeText, positivelistener, negativelistener)
    }


    override fun showAlertDialogWithDismiss(title: String, message: String, listener: DialogInterface.OnClickListener) {
        if (alertDialog != null && alertDialog!!.isShowing) {
            alertDialog?.dismiss()
        }
        val builder: AlertDialog.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog)
        } else {
            builder = AlertDialog.Builder(this)
        }

        // The shown dialog is stored so the next call can dismiss it.
        alertDialog = builder
                .setMessage(message)
                .setNegativeButton(getString(R.string.dismiss), BaseActivityShowAlertDialogWithDismissClosure)
                .setPositiveButton(android.R.string.ok, listener).show()
    }

    override fun showAlertDialogWithDismiss(title: String, message: String) {
        // Uses DialogDismissClickListener for the OK button.
        showAlertDialogWithDismiss(title, message, DialogDismissClickListener)
    }

    internal fun onConnected(connected: Boolean) {

        // After 2000 ms this reads FCApp.isConnectedToInternet, not the argument, so it reflects
        // the latest update; if DISCONNECTED and then CONNECTED arrive within two seconds, both
        // delayed runs see true and the content stays visible. While offline in the background
        // nothing is changed.
        android.os.Handler().postDelayed({
            if (FCApp.isConnectedToInternet) {

                Logger.i(BASE_TAG, "Showing Connection Layout")
                errorLayout?.setVisibility(View.GONE)
                subView?.setVisibility(View.VISIBLE)

            } else if (isInForeground) {

                Logger.i(BASE_TAG, "Showing No Connection Layout")
                errorLayout?.setVisibility(View.VISIBLE)
                subView?.setVisibility(View.GONE)

            }
        }, 2000)

        // Updated right after posting, so the delayed check above always sees this value or a
        // newer one.
        FCApp.isConnectedToInternet = connected
        if (!isConnected && connected) {
            getPresenter()?.onReconnected()
        }
        isConnected = connected


    }

    @SuppressLint("MissingPermission")
    private fun listenToNetworkChanges() {
        Logger.i(BASE_TAG, "listenToNetworkChanges")

        // Gives the retry text a click listener built with this activity.
        tryConnectingTextView?.setOnClickListener(BaseActivityListenToNetworkChangesClosure(this))

        // Connectivity is watched off the main thread, but results are delivered on it, because
        // onConnected touches views and creates a Handler on the calling thread's looper.
        networkChanges = ReactiveNetwork
                .observeNetworkConnectivity(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { connectivity ->
                            Logger.i(BASE_TAG, "observeNetworkConnectivity: " + connectivity.state())
                            onConnected(connectivity.state() == NetworkInfo.State.CONNECTED)
                        },
                        NetworkChangesErrorHandler
                )

    }


    /**
     * Builds a new upload dialog on each call, replacing the uploadAlertDialog reference;
     * Color.parseColor throws IllegalArgumentException if the stored theme color cannot be parsed.
     */
    internal fun showUploadDialog() {

        Logger.i(BASE_TAG, "showUploadDialog")

        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_file_upload, null)
        dialogBuilder.setView(dialogView)

        uploadAlertDialog = dialogBuilder.create()

        uploadAlertDialog?.window?.setWindowAnimations(R.style.DialogAnimation)


        val cancelText = dialogView.findViewById<TextView>(R.id.cancelText)
        cancelText.textColor = Color.parseColor(MyPreferences.getThemeColor())

        // The progress bar and sub text are kept in fields so other code can update them while the
        // dialog is open.
        numberProgressBar = dialogView.findViewById<NumberProgressBar>(R.id.numberProgressBar)
        numberProgressBar?.setProgressTextColor(Color.parseColor(MyPreferences.getThemeColor()))
        numberProgressBar?.setReachedBarColor(Color.parseColor(MyPreferences.getThemeColor()))
        progressSubText = dialogView.findViewById<TextView>(R.id.progressSubText)

        cancelText.setOnClickListener(BaseActivityShowUploadDialogClosure(this))

        uploadAlertDialog?.show()

    }

    fun login() {
        Logger.i(BASE_TAG, "Login")

        // Picks the login screen by tenant mode, then finishes this activity right after starting
        // it.
        val intent = Intent(this, if (MyPreferences.isMultiTenant) MultiTenantIntroActivity::class.java else SingleTenantLoginActivity::class.java)
        startActivityForResult(intent, DeepLinkHelper.CONTAINER_LOGIN_CODE)

        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out)
        finish()
    }

    fun setShowBackClick(show: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setDisplayShowHomeEnabled(false)
    }

    /**
     * Throws when neither saved state nor intent extras existed in onCreate.
     */
    fun getBundle(): Bundle {
        return mBundle !!
    }



    fun setShowToolBar(show : Boolean){
        // GONE removes the toolbar from layout, not just from view.
        toolbar?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setActionBarColor(color : Int){
        // Expects a color int, not a resource id.
        toolbar?.backgroundColor = color
    }

}
