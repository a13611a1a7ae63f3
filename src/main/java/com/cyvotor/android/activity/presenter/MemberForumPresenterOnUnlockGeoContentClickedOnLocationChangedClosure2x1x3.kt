package com.cyvotor.android.activity.presenter

internal object MemberForumPresenterOnUnlockGeoContentClickedOnLocationChangedClosure2x1x3 : (Throwable) -> Unit
{
    override fun invoke(p1: Throwable) {
        p1.printStackTrace()
    }
}
