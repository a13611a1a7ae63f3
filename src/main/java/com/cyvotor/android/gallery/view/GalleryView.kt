package com.cyvotor.android.gallery.view

import android.app.Activity
import android.support.v7.widget.Toolbar
import android.widget.TextView
import com.cyvotor.android.api.model.Attachment
import com.cyvotor.android.base.view.BaseView
import com.cyvotor.android.comments.presenter.CommentsPresenter
import com.cyvotor.android.gallery.adapter.GalleryAdapter
import com.cyvotor.android.view.RatingView
import com.mancj.slideup.SlideUp

interface GalleryView : BaseView {

    /**
     * Devuelve la instancia de la actividad
     */
    fun getActivity(): Activity

    /**
     * Devuelve la instancia del adapter del gallery
     */
    fun getGalleryAdapter(): GalleryAdapter

    /**
     * Devuelve la instancia del presenter de comments
     */
    fun getCommentsPresenter() : CommentsPresenter

    /**
     * Devuelve la instancia del slide up.
     */
    fun getSlider() : SlideUp

    /**
     * Devuelve la instancia del rating view
     */
    fun getRatingBar() : RatingView?

    /**
     * Devuelve la instancia del custom action bar
     */
    fun getCustomActionBar(): Toolbar

    /**
     * Devuelve la instancia del titulo del custom action bar
     */
    fun getCustomTitleActionBar(): TextView

    /**
     * Se usa para setear el valor en el rating
     */
    fun setRatingValue(rating : Int)

    /**
     * Se usa para setear los datos del viewpager
     */
    fun setData(pages: ArrayList<Attachment>) : Unit

    /**
     * Se utiliza para setear el titulo de la vista de comentarios
     */
    fun setCommentsTitle(title : String)

    /**
     * Se usa para mostrar/ocultar al vista que contiene los comentarios
     */
    fun setShowSliderView(show : Boolean)

    /**
     * Se usa para mostrar/ocultar al boton de like
     */
    fun setShowLikeButton(show : Boolean)

    /**
     * Se usa para mostrar/ocultar al boton de comentarios
     */
    fun setShowCommentsButton(show : Boolean)

    /**
     * Se usa para mostrar/ocultar al rating
     */
    fun setShowRating(show: Boolean)

    /**
     * Permite mostrar el bloque para agregar un comentario con adjuntos
     */
    fun setShowAddCommentAttachment(show : Boolean)

    /**
     * Permite mostrar el boton para cerrar la vista de los comentarios
     */
    fun setShowCloseCommentsViewButton(show : Boolean)

    /**
     * Permite mostrar/ocultar la progressBar
     */
    fun setShowLoadingGallery(show: Boolean)

    /**
     * Oculta la vista de comentarios
     */
    fun setSlideCommentsViewDown()

    /**
     * Se usa para activar/desactivar el rating
     */
    fun setEnableRating(enable : Boolean)

    /**
     * Resetea el valor del rating
     */
    fun resetRating()

    /**
     * Indica cual es el attatchment que tiene que mostrar
     */
    fun setCurrentPosition(position: Int)

    /**
     * Permite setear los margenes del ViewPager
     */
    fun setGalleryViewMargins(top: Int, bottom: Int, left : Int, right: Int)

    /**
     * Lanza un evento para indicar que cambio el estado/like del adjunto
     */
    fun onAttachmentLiked(isLiked: Boolean)

    /**
     * Lanza un evento para indicar que se hizo el rate del adjunto
     */
    fun onRatingComplete(rating: Int)

    /**
     * Lanza un evento para indicar que se hizo el flag del adjunto
     */
    fun onFlagDone()
}
