package com.cyvotor.android.web

import android.os.Bundle
import android.support.v4.app.Fragment

import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R

/**
 * Fragment Container. Making the specific fragment initialisation in the child class.
 */
abstract class FragmentContainerActivity : BaseActivity() {

    companion object {
        private var TAG = "FragmentContainerActivity"
    }

    /**
     * Fragment reference.
     */
    private var fragment: Fragment? = null

    abstract fun onRetrievedOnSavedInstance(onSavedInstance: Bundle?)

    abstract fun getFragmentArguments(): Bundle

    abstract fun getFragment(): Fragment

    /**
     * Layout to inflate; falls back to the default fragment container when null.
     */
    abstract fun getResourceLayout(): Int?

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(getResourceLayout() ?: R.layout.fragment_container)
        setShowToolBar(false)
        // Saved state takes precedence; on a first launch it is null, so the intent extras are
        // handed over instead. Either may still be null.
        var extra: Bundle? = savedInstanceState
        if (extra == null) {
            extra = intent.extras
        }
        onRetrievedOnSavedInstance(extra)

        // a recreated activity keeps the fragment that the fragment manager restored, with its state
        fragment = supportFragmentManager.findFragmentById(R.id.fragment)
        if (fragment != null) return
        val ft = supportFragmentManager.beginTransaction()
        fragment = getFragment()
        ft.replace(R.id.fragment, fragment)
        ft.addToBackStack(null)
        // Arguments are attached before commit, while the fragment is not yet active in the
        // fragment manager.
        fragment!!.arguments = getFragmentArguments()
        ft.commit()
    }

    override fun recreate() {
        Logger.i(TAG, "recreate")
        super.recreate()
    }

    override fun onDestroy() {
        Logger.i(TAG, "onDestroy")
        super.onDestroy()
    }

    // ---> Lifecycle Handling

    /**
     * On Back Pressed event handling.
     */
    override fun onBackPressed() {
        // Defaults to handled, so fragments other than the two web types never finish the activity
        // on back.
        var backHandled = true
        if (fragment is WebViewFragment) {
            backHandled = (fragment as WebViewFragment).onBackPressed()
        }

        if (fragment is LightWebViewFragment) {
            backHandled = (fragment as LightWebViewFragment).onBackPressed()
        }

        // Only a web fragment reporting that it did not handle back closes the activity.
        if (!backHandled) {
            finish()
        }
    }

}
