package com.cyvotor.android.gallery.view

import android.app.Activity
import com.cyvotor.android.api.model.Attachment

interface GalleryAdapterView {
    /**
     * Obtiene el listado de attatchments
     */
    fun getContent(): ArrayList<Attachment>

    /**
     * Obtiene si se esta cargando o no el contenido
     */
    fun getPostingContent(): Boolean
    /**
     * obtiene la actividad del abm
     */
    fun getActivity(): Activity
}
