package com.cyvotor.android.gallery.presenter

internal object GalleryPresenterOnCreateChildClosure3 : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
