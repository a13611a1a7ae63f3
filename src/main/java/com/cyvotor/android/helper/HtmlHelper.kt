package com.cyvotor.android.helper

import android.os.Build
import android.text.Html
import android.text.Spanned

class HtmlHelper{
    companion object {
        fun fromHtml(html: String?): Spanned? {
            if (html == null) {
                // return null if the html is null
                return null
            } else {
                // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N
                // we are using this flag to give a consistent behaviour
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    trimTrailingWhitespace(
                        Html.fromHtml(
                            html.toString(),
                            Html.FROM_HTML_MODE_LEGACY
                        )
                    )
                } else {
                    trimTrailingWhitespace(
                        Html.fromHtml(html.toString())
                    )
                }
            }
        }

        fun trimTrailingWhitespace(source: Spanned?): Spanned? {
            if (source == null)
                return null
            var i = source.length

            // loop back to the first non-whitespace character
            while (--i >= 0 && Character.isWhitespace(source[i])) {
            }
            return source.subSequence(0, i + 1) as Spanned
        }
    }
}
