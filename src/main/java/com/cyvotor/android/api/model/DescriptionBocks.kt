/*
 * Wraps a nullable list of DescriptionBlock items that make up a description.
 */
package com.cyvotor.android.api.model

import java.util.ArrayList

class DescriptionBocks {
    var hyperItems: ArrayList<DescriptionBlock>? = null
}
