/*
 * Lists the block kinds that decide which DescriptionBlock fields apply.
 */
package com.cyvotor.android.api.model

enum class DescriptionBlockType {
    BASIC_HTML, FILE, SURVEY, OVERLAY, INTERVIEW
}
