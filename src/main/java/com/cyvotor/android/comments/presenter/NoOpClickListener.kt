/*
 * Click listener that does nothing, for views that need a listener but no action.
 */
package com.cyvotor.android.comments.presenter

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {

    }
}
