package com.cyvotor.android.gallery.view;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import com.cyvotor.android.api.model.Attachment;
import com.cyvotor.android.base.view.BaseView;
import com.cyvotor.android.comments.presenter.CommentsPresenter;
import com.cyvotor.android.gallery.adapter.GalleryAdapter;
import com.cyvotor.android.view.RatingView;
import com.mancj.slideup.SlideUp;

public interface GalleryView extends BaseView {

    /**
     * Devuelve la instancia de la actividad
     */
    Activity getActivity();

    /**
     * Devuelve la instancia del adapter del gallery
     */
    GalleryAdapter getGalleryAdapter();

    /**
     * Devuelve la instancia del presenter de comments
     */
    CommentsPresenter getCommentsPresenter();

    /**
     * Devuelve la instancia del slide up.
     */
    SlideUp getSlider();

    /**
     * Devuelve la instancia del rating view
     */
    RatingView getRatingBar();

    /**
     * Devuelve la instancia del custom action bar
     */
    Toolbar getCustomActionBar();

    /**
     * Devuelve la instancia del titulo del custom action bar
     */
    TextView getCustomTitleActionBar();

    /**
     * Se usa para setear el valor en el rating
     */
    void setRatingValue(int rating);

    /**
     * Se usa para setear los datos del viewpager
     */
    void setData(java.util.ArrayList<Attachment> pages);

    /**
     * Se utiliza para setear el titulo de la vista de comentarios
     */
    void setCommentsTitle(String title);

    /**
     * Se usa para mostrar/ocultar al vista que contiene los comentarios
     */
    void setShowSliderView(boolean show);

    /**
     * Se usa para mostrar/ocultar al boton de like
     */
    void setShowLikeButton(boolean show);

    /**
     * Se usa para mostrar/ocultar al boton de comentarios
     */
    void setShowCommentsButton(boolean show);

    /**
     * Se usa para mostrar/ocultar al rating
     */
    void setShowRating(boolean show);

    /**
     * Permite mostrar el bloque para agregar un comentario con adjuntos
     */
    void setShowAddCommentAttachment(boolean show);

    /**
     * Permite mostrar el boton para cerrar la vista de los comentarios
     */
    void setShowCloseCommentsViewButton(boolean show);

    /**
     * Permite mostrar/ocultar la progressBar
     */
    void setShowLoadingGallery(boolean show);

    /**
     * Oculta la vista de comentarios
     */
    void setSlideCommentsViewDown();

    /**
     * Se usa para activar/desactivar el rating
     */
    void setEnableRating(boolean enable);

    /**
     * Resetea el valor del rating
     */
    void resetRating();

    /**
     * Indica cual es el attatchment que tiene que mostrar
     */
    void setCurrentPosition(int position);

    /**
     * Permite setear los margenes del ViewPager
     */
    void setGalleryViewMargins(int top, int bottom, int left, int right);

    /**
     * Lanza un evento para indicar que cambio el estado/like del adjunto
     */
    void onAttachmentLiked(boolean isLiked);

    /**
     * Lanza un evento para indicar que se hizo el rate del adjunto
     */
    void onRatingComplete(int rating);

    /**
     * Lanza un evento para indicar que se hizo el flag del adjunto
     */
    void onFlagDone();
}

