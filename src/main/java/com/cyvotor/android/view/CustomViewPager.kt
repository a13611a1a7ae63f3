package com.cyvotor.android.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View

/**
 * A ViewPager whose height can be set ([setHeight]) or fitted to the page that is shown ([reMeasureCurrentPage]).
 * Without either call it measures like a plain ViewPager.
 */
class CustomViewPager : ViewPager {

    private var fixedHeight = 0
    private var wrapCurrentPage = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setHeight(height: Int) {
        fixedHeight = height
        requestLayout()
    }

    fun reMeasureCurrentPage() {
        wrapCurrentPage = true
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightSpec = heightMeasureSpec
        if (fixedHeight > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY)
        } else if (wrapCurrentPage) {
            val page = getCurrentPage()
            if (page != null) {
                page.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
                heightSpec = MeasureSpec.makeMeasureSpec(page.measuredHeight + paddingTop + paddingBottom, MeasureSpec.EXACTLY)
            }
        }
        super.onMeasure(widthMeasureSpec, heightSpec)
    }

    // The page laid out at the current scroll position, i.e. the one that is shown
    private fun getCurrentPage(): View? {
        val position = scrollX + paddingLeft
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (!(child.layoutParams as LayoutParams).isDecor && child.left <= position && position < child.right) {
                return child
            }
        }
        return null
    }
}
