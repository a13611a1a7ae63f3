/*
 * HomeActivity shows the home screen: it looks up its layout views, wires a bottom navigation bar
 * and view pager through HomePresenter, and builds a slide-up banner that shows moderator
 * messages. It acts as a passive view: lifecycle calls, menu selections, banner slide progress and
 * bus events go to the presenter, which calls back the setters here to change banner text,
 * subtitle visibility, background alpha and arrow rotation. Setup beyond the view lookup and the
 * close button runs only when the presenter's onCreate returns true. Only that path builds slideUp
 * and registers the activity on the event bus.
 */
package com.cyvotor.android.home

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Spanned
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.events.HomeViewChangedEvent
import com.cyvotor.android.events.ModeratorMessageEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.CustomLinkMovementMethod
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.home.adapter.ExploreFragmentsAdapter
import com.cyvotor.android.home.presenter.HomePresenter
import com.cyvotor.android.home.view.HomeView
import com.cyvotor.android.library.R
import com.cyvotor.android.view.CustomViewPager
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import com.mancj.slideup.SlideUp
import com.mancj.slideup.SlideUpBuilder
import com.squareup.otto.Subscribe

/**
 * Show home view.
 */
class HomeActivity : BaseActivity(), HomeView {
    var TAG: String = "HomeActivity"
    lateinit var slideUp: SlideUp

    /**
     * Built along with the activity, so the presenter exists before onCreate assigns any of the
     * view fields below.
     */
    var mPresenter: HomePresenter = HomePresenter(this)

    var viewPager: CustomViewPager? = null
    var pagerAdapter: ExploreFragmentsAdapter? = null

    var bannerTextTitle: TextView? = null
    var bannerDescriptionText: TextView? = null
    var bannerSubTitleText2: TextView? = null
    var bannerSubTitleText1: TextView? = null
    var closeModeratorMessageImageView: ImageView? = null

    var sliderView: RelativeLayout? = null
    var bottomNavigation: BottomNavigationViewEx? = null
    var fragmentContainer: FrameLayout? = null
    var transparentView: View? = null
    var arrowImageView: ImageView? = null



    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(BASE_TAG, "onCreate()")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_activity)

        transparentView = findViewById<View>(R.id.transparentView)
        arrowImageView = findViewById<ImageView>( R.id.arrowImageView)
        viewPager = findViewById<CustomViewPager>(R.id.pager)
        bannerDescriptionText = findViewById<TextView>(R.id.bannerDescriptionText)
        bannerSubTitleText2 = findViewById<TextView>(R.id.bannerSubTitleText2)
        bannerSubTitleText1 = findViewById<TextView>(R.id.bannerSubTitleText1)
        bannerTextTitle = findViewById<TextView>(R.id.bannerTitleText)
        fragmentContainer = findViewById<FrameLayout>(R.id.fragmentContainer)
        sliderView = findViewById<RelativeLayout>(R.id.slideView)
        bottomNavigation = findViewById<BottomNavigationViewEx>(R.id.bottom_navigation)
        closeModeratorMessageImageView = findViewById<ImageView>(R.id.closeModeratorMessageImageView)

        // Wired before the presenter's onCreate check, so the close button reaches the presenter
        // even when the rest of setup is skipped.
        closeModeratorMessageImageView?.setOnClickListener {
            mPresenter.onCloseModeratorMessage()
        }

        // A false result leaves navigation, the slider and bus registration unset, and slideUp
        // stays uninitialized.
        if (mPresenter.onCreate(savedInstanceState)) {

            // Returning false tells the navigation view not to show the tapped item as selected
            // itself. The presenter gets the selection and decides what to display.
            bottomNavigation?.setOnNavigationItemSelectedListener{
                mPresenter.onMenuItemSelected(it, false)
                false
            }

            // The !! operators throw if either view was missing from the layout.
            mPresenter.setupBottomNavigation(bottomNavigation !!, viewPager !!, pagerAdapter)

            // The toggle reads slideUp, which is assigned just below. A click can only come after
            // this block finishes, so the lateinit field is set by then.
            sliderView?.setOnClickListener {
                if (slideUp.isShowing) {
                    slideUp.hide()
                } else {
                    slideUp.show()
                }
            }

            slideUp = SlideUpBuilder(sliderView)
                .withListeners(object : SlideUp.Listener.Events {
                    override fun onSlide(percent: Float) {
                        // The slide percent goes to the presenter, which can drive
                        // setModeratorAlphaBackgroundView and setBannerArrowImageRotation from it.
                        mPresenter.onBannerSlideUp(percent)
                    }

                    override fun onVisibilityChanged(visibility: Int) {

                    }
                })
                .withBannerHeight(resources.getDimension(R.dimen.moderator_message_layout_height))
                .withStartGravity(Gravity.BOTTOM)
                .withLoggingEnabled(true)
                .withGesturesEnabled(true)
                .withStartState(SlideUp.State.HIDDEN)
                .build()

            // Receive moderator changes
            BusProvider.register(this)

            // A link movement method makes links inside the Spanned text from setModeratorMessage
            // respond to taps.
            bannerDescriptionText?.movementMethod =
            CustomLinkMovementMethod.getInstance(this@HomeActivity)
        }


    }

    override fun setModeratorAlphaBackgroundView(alpha: Float) {
        transparentView?.alpha = alpha
    }

    override fun setBannerArrowImageRotation(rotation: Float) {
        // This rotates around the horizontal axis, so a value of 180 flips the arrow upside down.
        arrowImageView?.rotationX = rotation
    }

    override fun onStart() {
        super.onStart()
        mPresenter.onStart()
    }

    override fun onStop() {
        super.onStop()
        mPresenter.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops Otto from delivering events to this destroyed activity.
        BusProvider.unregister(this)
    }

    override fun switchToFragment(fragment: Fragment) {
        // Replace removes any fragment already in the container. Commit schedules the change
        // rather than applying it at once.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragmentContainer, fragment)
            .commit()
    }

    override fun setShowBottomBanner(show: Boolean){
        // INVISIBLE keeps the banner's layout space, unlike the GONE used for the subtitles.
        sliderView?.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        mPresenter.onNewIntent(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val logMsg = "onActivityResult: %s".format(requestCode)
        Logger.i(TAG, logMsg)
        mPresenter.onActivityResult(requestCode, resultCode, data)

    }

    override fun setBannerTitle(title: String) {
        bannerTextTitle?.text = title
    }

    override fun setModeratorMessage(message: Spanned) {
        bannerDescriptionText?.text = message
    }

    override fun setSubTitle1(subTitle: String) {
        bannerSubTitleText1?.text = subTitle
    }

    override fun setShowSubTitle1(show: Boolean) {
        bannerSubTitleText1?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setSubTitle2(subTitle: String) {
        bannerSubTitleText2?.text = subTitle
    }

    override fun setShowSubTitle2(show: Boolean) {
        bannerSubTitleText2?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun getPresenter(): BasePresenter = mPresenter

    override fun closeSlider() {
        // This needs slideUp to be built, which happens only when the presenter's onCreate
        // returned true.
        slideUp.hide()
    }

    /**
     * This checks only the slider's visibility flag, not whether it is slid open. After
     * setShowBottomBanner(false) it returns false.
     */
    override fun isSliderViewVisible(): Boolean = sliderView?.visibility == View.VISIBLE

    override fun switchTabTo(position: Int){
        bottomNavigation?.setCurrentItem(position)
    }

    @Subscribe
    fun onModeratorMessageEvent(message: ModeratorMessageEvent){
        val logMsg = "onModeratorMessageEvent: %s".format(message.moderatorMessage)
        Logger.i(TAG, logMsg)
        mPresenter.onModeratorMessageEvent(message)
    }

    @Subscribe
    fun onHomeViewChangedEvent(event: HomeViewChangedEvent) {
        // The event's contents are not passed on, only the fact that it happened.
        mPresenter.onHomeViewChangedEvent()
    }
}
