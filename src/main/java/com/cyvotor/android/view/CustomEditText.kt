/*
 * An EditText that tells an optional listener about Back key presses before the input method
 * handles them, so callers can react while the soft keyboard is still open.
 */
package com.cyvotor.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.EditText

class CustomEditText : EditText {
    var onBackListener: OnBackListener? = null

    /**
     * JvmName keeps this from clashing with the setter that the onBackListener property already
     * generates.
     */
    @JvmName("setOnBackListenerFun")
    fun setOnBackListener(listener: OnBackListener?) {
        onBackListener = listener
    }

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {}

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        // The action is not checked, so the key-down and key-up events each notify the listener;
        // super's result is returned, so the event is not consumed here.
        if (event != null && event.keyCode == KeyEvent.KEYCODE_BACK) {
            onBackListener?.onBackClicked()
        }

        return super.onKeyPreIme(keyCode, event)
    }

    interface OnBackListener {
        fun onBackClicked()
    }
}
