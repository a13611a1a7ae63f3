/*
 * Converts between a 0–100 seek-bar value and a 0–5 rating, passing negative values through
 * unchanged.
 */
package com.cyvotor.android.helper

class RatingHelper {
    companion object {
        fun getRatingFromSeekBar(seekBarValue: Int): Int {
            return if (seekBarValue < 0) {
                seekBarValue;

            } else {
                // Integer division truncates: 60 gives 3, and 19 gives 95/100 = 0.
                seekBarValue * 5 / 100;

            }
        }

        fun getPercentageFromRatingValue(value: Int): Int {
            return if (value < 0) {
                value;

            } else {
                var returnValue = value * 100 / 5;
                // A rating of 0 maps to 10 rather than 0.
                if (returnValue == 0) {
                    returnValue = 10;
                }

                returnValue;
            }
        }
    }
}
