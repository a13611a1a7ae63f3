/*
 * Extends BaseView with home screen controls: switching fragments and tabs, the bottom banner's
 * title, subtitles and arrow rotation, the moderator message and its background alpha, and
 * querying or closing the slider.
 */
package com.cyvotor.android.home.view

import android.support.v4.app.Fragment
import android.text.Spanned
import com.cyvotor.android.base.view.BaseView

interface HomeView : BaseView {
    fun setModeratorAlphaBackgroundView(alpha: Float)
    fun setBannerArrowImageRotation(rotation: Float)
    fun switchToFragment(fragment: Fragment)
    fun setShowBottomBanner(show: Boolean)
    fun setBannerTitle(title: String)
    fun setModeratorMessage(message: Spanned)
    fun setSubTitle1(subTitle: String)
    fun setShowSubTitle1(show: Boolean)
    fun setSubTitle2(subTitle: String)
    fun setShowSubTitle2(show: Boolean)
    fun closeSlider()
    fun isSliderViewVisible(): Boolean
    fun switchTabTo(position: Int)
}
