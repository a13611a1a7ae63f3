/*
 * Describes one content block whose type decides which of the optional file, link, button, survey
 * or time-slot fields are used.
 */
package com.cyvotor.android.api.model

import java.util.ArrayList

class DescriptionBlock {
    var text: String? = null
    var type: DescriptionBlockType? = null
    var file: Attachment? = null
    var linkUrl: String? = null
    var buttonText: String? = null
    var buttonTextColor: String? = null
    var buttonColor: String? = null
    var survey: Survey? = null
    /**
     * Offered and chosen time slots are separate lists, and either may be null.
     */
    var availableTimes: ArrayList<AvailableDateTime>? = null
    var selectedTimes: ArrayList<AvailableDateTime>? = null
}
