/*
 * Stand-in for com.daasuu.cat.CountAnimationTextView (CountAnimationTextView library), used because
 * that library is not served by any registry here. Written from the app's callers: they bind it
 * as a TextView (MyActivityActivity_ViewBinding) and set its text, so it is a plain TextView.
 */
package com.daasuu.cat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CountAnimationTextView extends TextView {

    public CountAnimationTextView(Context context) {
        super(context);
    }

    public CountAnimationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountAnimationTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
