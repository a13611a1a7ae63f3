/*
 * Declares a screen that exposes an icon view, which may be null.
 */
package com.cyvotor.android.login.view

import android.widget.ImageView

import com.cyvotor.android.base.view.BaseView

/**
 * @suppress
 */
interface MultiTenantAppIntroView : BaseView{

    val magicHatIcon : ImageView?

}
