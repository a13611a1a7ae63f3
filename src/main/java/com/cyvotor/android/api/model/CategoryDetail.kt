/*
 * One content category, its contents, and the total counts of categories and of contents.
 */
package com.cyvotor.android.api.model

import java.util.ArrayList

class CategoryDetail {

    var contentCategory: ContentCategory? = null
    var contents: ArrayList<Content>? = null
    var totalContentCategoriesCount: Int = 0
    var totalContentsCount: Int? = null

}
