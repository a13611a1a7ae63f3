/*
 * Wraps a nullable list of Survey entries under the surveys property.
 */
package com.cyvotor.android.api.model

import java.util.ArrayList

class SurveysApiResponse {
    var surveys: ArrayList<Survey>? = null
}
