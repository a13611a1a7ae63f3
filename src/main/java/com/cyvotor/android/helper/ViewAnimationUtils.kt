/*
 * Both expand and collapse run one shared height animation from the view's current height to the
 * given target, after making the view visible.
 */
package com.cyvotor.android.helper

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

/**
 * Animates the height of a view open (expand) or closed (collapse) to a given height.
 */
object ViewAnimationUtils {

    fun expand(view: View, duration: Int, targetHeight: Int) {
        animateHeight(view, duration, targetHeight)
    }

    fun collapse(view: View, duration: Int, targetHeight: Int) {
        animateHeight(view, duration, targetHeight)
    }

    private fun animateHeight(view: View, duration: Int, targetHeight: Int) {
        val initialHeight = view.height
        view.visibility = View.VISIBLE
        val animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // Height is interpolated linearly; going from 100 to 300 at time 0.5 gives 200,
                // and requestLayout applies each step.
                view.layoutParams.height = initialHeight + ((targetHeight - initialHeight) * interpolatedTime).toInt()
                view.requestLayout()
            }

            // True tells the framework that this animation changes the view's bounds.
            override fun willChangeBounds(): Boolean {
                return true
            }
        }
        animation.duration = duration.toLong()
        view.startAnimation(animation)
    }
}
