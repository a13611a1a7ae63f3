package com.cyvotor.android.web

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.cyvotor.android.library.R

abstract class FullScreenFragment : Fragment() {

    /**
     * Empty view, toggled through [setShowEmptyView].
     */
    var emptyView: RelativeLayout? = null

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = layoutInflater!!.inflate(R.layout.full_screen_fragment, container, false) as LinearLayout
        emptyView = rootView.findViewById(android.R.id.empty)
        rootView.addView(onCreateChildView(layoutInflater, container, savedInstanceState))
        return rootView
    }

    /**
     * Setup the child fragment content view.
     */
    abstract fun onCreateChildView(layoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View

    /**
     * Shows or hides the empty view. Has no effect before the view has been created.
     */
    fun setShowEmptyView(show: Boolean) {
        emptyView?.let {
            it.visibility = if (show) View.VISIBLE else View.GONE
        }
    }
}
