package com.cyvotor.android.gallery.presenter

internal object GalleryPresenterLoadAttachmentClosure3 : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
