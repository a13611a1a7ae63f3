/*
 * Lists the ways a footer page can be opened: external, overlay or internal.
 */
package com.cyvotor.android.api.model

enum class FooterPageType {
    EXTERNAL, OVERLAY, INTERNAL
}
