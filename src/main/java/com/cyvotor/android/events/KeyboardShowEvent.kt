/*
 * Event carrying whether the soft keyboard is now showing.
 */
package com.cyvotor.android.events

class KeyboardShowEvent(val isKeyboardShowing: Boolean)
