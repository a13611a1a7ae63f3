/*
 * Wraps a list of Community entries under a communities field.
 */
package com.cyvotor.android.api.model

import java.util.ArrayList

class CommunitiesWrapper {
    var communities: ArrayList<Community>? = null
}
