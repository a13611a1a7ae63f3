/*
 * View contract whose implementer displays the image found at a given URL.
 */
package com.cyvotor.android.gallery.view

import com.cyvotor.android.base.view.BaseView

interface FullImageActivityView : BaseView {
    // Mostrar la imagen
    fun showImage(url: String)
}
