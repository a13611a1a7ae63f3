/*
 * Posted by DialogView with the picked item's text and the dialog's bundle.
 */
package com.cyvotor.android.events

import android.os.Bundle

class DialogItemClickedEvent(val content: String, val bundle: Bundle)
