package com.cyvotor.android.helper

/**
 * The different types of web views.
 */
enum class WebViewType {
    Survey,
    File,
    Link,
    HTML_DATA
}
