/*
 * Shows a web fragment inside the gpdr_view layout, with an accept button tinted by the stored
 * theme color and a more-info button. Button clicks, the saved state and back presses all go to
 * the presenter, which gets this activity as its view.
 */
package com.cyvotor.android.web

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.RelativeLayout

import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.library.R
import com.cyvotor.android.web.presenter.GPDRWebContainerPresenter
import com.cyvotor.android.web.view.GPDRWebContainerView

class GPDRWebContainerActivity : WebContainerActivity(), GPDRWebContainerView {

    var mPresenter = GPDRWebContainerPresenter(this)

    lateinit var button: RelativeLayout

    lateinit var moreInfoButton: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        button = findViewById(R.id.acceptButton)
        // The stored theme color must be a string that Color.parseColor accepts, such as
        // "#RRGGBB", or this throws.
        button.setBackgroundColor(Color.parseColor(MyPreferences.getThemeColor()))
        button.setOnClickListener {mPresenter.onAcceptGPDR()}
        moreInfoButton = findViewById(R.id.moreInfoButton)
        moreInfoButton.setOnClickListener {mPresenter.onMoreInfoClicked()}
        mPresenter.onCreate(savedInstanceState)
    }

    override fun getResourceLayout(): Int? {
        return R.layout.gpdr_view
    }

    /**
     * Does not call super, so only the presenter decides what a back press does.
     */
    override fun onBackPressed() {
        mPresenter.onBackPressed()
    }

    companion object {
        val GPDR_REQUEST_CODE = 52
    }
    // GPDRWebContainerView implementation
    override fun getWebViewFragment(): Fragment? {
        // When webFragment is null, this returns the fragment in the R.id.fragment container, or
        // null if there is none.
        return webFragment ?: supportFragmentManager.findFragmentById(R.id.fragment)
    }

}
