/*
 * Wraps InputMethodManager calls that show or hide the soft keyboard for an activity. Each call
 * returns without effect when the activity, or the view it needs, is null. The showing flag is a
 * plain shared property that this object only reads back.
 */
package com.cyvotor.android.helper

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * Shows and hides the soft keyboard. [isKeyboardShowing] is kept up to date by BaseActivity's layout listener.
 */
object KeyboardHelper {

    var isKeyboardShowing: Boolean = false

    /**
     * Renamed on the JVM so this function does not clash with the property's generated getter.
     */
    @JvmName("isKeyboardShowingFun")
    fun isKeyboardShowing(): Boolean = isKeyboardShowing

    fun hideSoftKeyboard(activity: Activity?) {
        val view = activity?.currentFocus ?: return
        getInputMethodManager(activity).hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun hideSoftKeyboard(activity: Activity?, editText: EditText?) {
        if (activity == null || editText == null) return
        getInputMethodManager(activity).hideSoftInputFromWindow(editText.windowToken, 0)
    }

    fun hideKeyboard(activity: Activity?) {
        val window = activity?.window ?: return
        getInputMethodManager(activity).hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

    /**
     * forced chooses SHOW_FORCED over SHOW_IMPLICIT; focus is requested first so that the keyboard
     * targets this field.
     */
    fun showKeyboard(activity: Activity?, editText: EditText?, forced: Boolean = false) {
        if (activity == null || editText == null) return
        editText.requestFocus()
        getInputMethodManager(activity).showSoftInput(editText,
                if (forced) InputMethodManager.SHOW_FORCED else InputMethodManager.SHOW_IMPLICIT)
    }

    private fun getInputMethodManager(activity: Activity): InputMethodManager {
        return activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }
}
