/*
 * A list of content categories, with the total count held as a string.
 */
package com.cyvotor.android.api.model

import java.util.ArrayList

class CatogoriesListBean {

    var contentCategories: ArrayList<ContentCategory>? = null
    var totalContentCategoriesCount: String? = null

}
