/*
 * A five-star rating widget driven by a SeekBar: the progress is mapped to a rating index from 0
 * to 4, the matching number of stars is filled, and the listener receives a rating from 1 to 5.
 * Clicking the view toggles between collapsing and expanding its own width with custom animations.
 * The collapsed and isInAnimation flags are shared state: the animation frames write them and the
 * click handler reads them to choose its action.
 */
package com.cyvotor.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import butterknife.BindView
import butterknife.ButterKnife
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.RatingHelper
import com.cyvotor.android.helper.RatingListener
import com.fuelcycle.imoinsights.R
import com.cyvotor.android.library.R as LibraryR

class OldRatingView : RelativeLayout {
    /**
     * Receives ratings 1 to 5; while it is null, progress changes only redraw the stars.
     */
    private var listener: RatingListener? = null
    val TAG = "RatingView"
    lateinit var star1ImageView: ImageView
    lateinit var star2ImageView: ImageView
    lateinit var star3ImageView: ImageView
    lateinit var star4ImageView: ImageView
    lateinit var star5ImageView: ImageView
    lateinit var seekBar: SeekBar
    lateinit var ratingViewLayout: RelativeLayout
    /**
     * Set once a collapse reaches its final stage and cleared on the last frame of an expand; it
     * decides whether the next click expands or collapses.
     */
    private var collapsed: Boolean = false
    private lateinit var collapsedAnimation: Animation
    /**
     * Kept true on every frame before the last one, so a click that arrives mid-animation is
     * ignored and does not start a competing animation.
     */
    private var isInAnimation = false

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    /**
     * Every constructor calls this: it inflates the library's rating layout into this view, then
     * registers the click listener and the seek bar listener.
     */
    private fun init() {
        inflate(context, LibraryR.layout.rating_view, this);
        ButterKnife.bind(this)

        setOnClickListener(object: View.OnClickListener {
            // The listener is set on this view, so clickedView is this view and the animations
            // resize the widget itself.
            override fun onClick(clickedView: View) {
                if(!isInAnimation) {
                    if(collapsed) expand(clickedView)
                    else collapse(clickedView)
                }
            }
        })
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Logs the progress divided by five using integer division, not the rating index
                // computed below.
                Logger.i(TAG, String.format("onProgressChanged: %s", progress / 5))
                val ratingValue = RatingHelper.getRatingFromSeekBar(progress)
                // Index n fills stars 1 to n+1, so index 2 fills stars 1 to 3; any other value
                // matches no branch and leaves the stars as they were.
                when(ratingValue) {
                    0 -> {
                        setStar1ImageView(LibraryR.drawable.star_filled)
                        setStar2ImageView(LibraryR.drawable.star_default)
                        setStar3ImageView(LibraryR.drawable.star_default)
                        setStar4ImageView(LibraryR.drawable.star_default)
                        setStar5ImageView(LibraryR.drawable.star_default)
                    }
                    1 -> {
                        setStar1ImageView(LibraryR.drawable.star_filled)
                        setStar2ImageView(LibraryR.drawable.star_filled)
                        setStar3ImageView(LibraryR.drawable.star_default)
                        setStar4ImageView(LibraryR.drawable.star_default)
                        setStar5ImageView(LibraryR.drawable.star_default)
                    }
                    2 -> {
                        setStar1ImageView(LibraryR.drawable.star_filled)
                        setStar2ImageView(LibraryR.drawable.star_filled)
                        setStar3ImageView(LibraryR.drawable.star_filled)
                        setStar4ImageView(LibraryR.drawable.star_default)
                        setStar5ImageView(LibraryR.drawable.star_default)
                    }
                    3 -> {
                        setStar1ImageView(LibraryR.drawable.star_filled)
                        setStar2ImageView(LibraryR.drawable.star_filled)
                        setStar3ImageView(LibraryR.drawable.star_filled)
                        setStar4ImageView(LibraryR.drawable.star_filled)
                        setStar5ImageView(LibraryR.drawable.star_default)
                    }
                    4 -> {
                        setStar1ImageView(LibraryR.drawable.star_filled)
                        setStar2ImageView(LibraryR.drawable.star_filled)
                        setStar3ImageView(LibraryR.drawable.star_filled)
                        setStar4ImageView(LibraryR.drawable.star_filled)
                        setStar5ImageView(LibraryR.drawable.star_filled)
                    }
                }
                // The index is shifted to a 1-to-5 rating, so index 4 reports 5; negative indices
                // are not reported. fromUser is not checked, so changes made in code are reported
                // too.
                if (listener != null && ratingValue >= 0)
                    listener?.finishedRating(ratingValue + 1)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                Logger.i(TAG, "onStartTrackingTouch")
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                Logger.i(TAG, "onStopTrackingTouch")
            }
        })
    }

    /**
     * Clears only the star images; the seek bar progress and the listener stay as they are, so the
     * next progress change redraws the stars.
     */
    fun resetValue() {
        setStar1ImageView(LibraryR.drawable.star_default)
        setStar2ImageView(LibraryR.drawable.star_default)
        setStar3ImageView(LibraryR.drawable.star_default)
        setStar4ImageView(LibraryR.drawable.star_default)
        setStar5ImageView(LibraryR.drawable.star_default)
    }

    /**
     * Takes a 1-to-5 rating and shifts it to the 0-based index the helper expects; when the
     * progress actually changes, onProgressChanged redraws the stars and notifies the listener.
     */
    fun setRatingValue(value: Int) {
        seekBar.progress = RatingHelper.getPercentageFromRatingValue(value - 1)
    }

    fun setEnableRating(enable: Boolean) {
        seekBar.isEnabled = enable
    }

    fun setRatingListener(listener: RatingListener?) {
        this.listener = listener
    }

    fun setStar1ImageView(resource: Int) = star1ImageView.setImageResource(resource)
    fun setStar2ImageView(resource: Int) = star2ImageView.setImageResource(resource)
    fun setStar3ImageView(resource: Int) = star3ImageView.setImageResource(resource)
    fun setStar4ImageView(resource: Int) = star4ImageView.setImageResource(resource)
    fun setStar5ImageView(resource: Int) = star5ImageView.setImageResource(resource)


    /**
     * Starts v at 1 px wide and grows it toward its measured width. The width changes only after
     * 20% of the animation has passed, then switches to WRAP_CONTENT on the final frame, which
     * also clears collapsed and isInAnimation.
     */
    fun expand(v: View) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Despite its name, this holds the measured width, which serves as the target width.
        val targetHeight = v.measuredWidth
        v.layoutParams.width = 1
        v.visibility = View.VISIBLE
        val a1 = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                Logger.i(TAG, String.format("applyTransformation expand: %s", interpolatedTime))
                if (interpolatedTime == 1f) {
                    collapsed = false
                    isInAnimation = false
                }
                else
                    isInAnimation = true
                if (interpolatedTime == 1f) {
                    v.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    v.requestLayout()
                } else if(interpolatedTime > 0.2f) {
                    v.layoutParams.width = (targetHeight * interpolatedTime).toInt()
                    v.requestLayout()
                }
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }

        // The duration in ms equals the target width in dp: 600 px at density 2 gives 300 ms.
        a1.duration = (targetHeight / v.context.resources.displayMetrics.density).toInt().toLong()
        v.startAnimation(a1)
    }

    /**
     * Shrinks v linearly from its current measured width. From 80% of the animation onward it
     * fixes the width at 220 px and marks the view collapsed, so the last 20% of the time shows no
     * further shrinking.
     */
    fun collapse(v: View) {
        val initialWidth = v.measuredWidth
        collapsedAnimation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                if (interpolatedTime >= 0.8f) {
                    collapsed = true
                    isInAnimation = false
                    v.layoutParams.width = 220
                    v.requestLayout()
                } else if (interpolatedTime < 0.8f) {
                    Logger.i(TAG, String.format("applyTransformation collapse: %s", interpolatedTime))
                    isInAnimation = true
                    // With initialWidth 500 and t 0.5 this gives 250; just before 0.8 it is about
                    // 100, after which the width jumps to 220.
                    v.layoutParams.width = initialWidth - (initialWidth * interpolatedTime).toInt()
                    v.requestLayout()
                }
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }

        // Same rule as expand: the duration in ms is the starting width in dp.
        collapsedAnimation.duration = (initialWidth.toFloat() / v.context.resources.displayMetrics.density).toInt().toLong()
        v.startAnimation(collapsedAnimation)
    }
}
