/*
 * Reads the "url" string from the bundle, hides the action bar and shows that URL; the other hooks
 * do nothing or return null.
 */
package com.cyvotor.android.gallery.presenter

import android.os.Bundle
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.gallery.view.FullImageActivityView

class FullImageActivityPresenter(view: FullImageActivityView): BasePresenter(view) {
    override fun onCreateChild(savedInstance: Bundle?) {
        var url: String? = savedInstance?.getString("url")
        setShowActionBar(false)
        // A null bundle or a missing key makes the !! throw.
        mView.showImage(url!!)
    }

    override fun onApiError(error: String) {
    }

    override fun onReadOnlyAccess() {

    }

    override fun getActionBarTitle(): String? {
        return null
    }

    var mView: FullImageActivityView = view


}
