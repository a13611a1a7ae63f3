/*
 * Declares a screen that can toggle a progress bar and is handed a list of Community entries.
 */
package com.cyvotor.android.login.view

import com.cyvotor.android.api.model.Community
import com.cyvotor.android.base.view.BaseView

import java.util.ArrayList

/**
 * @suppress
 */
interface MultiTenantMultipleCommunitiesView : BaseView{

    fun setShowProgressBar(show : Boolean)

    fun setCommunities(communities : ArrayList<Community>)
}
