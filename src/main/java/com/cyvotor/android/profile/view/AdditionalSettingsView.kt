/*
 * Lets a presenter hand a list of FooterPageBean entries to the additional settings screen.
 */
package com.cyvotor.android.profile.view

import com.cyvotor.android.api.model.FooterPageBean
import com.cyvotor.android.base.view.BaseView

import java.util.ArrayList

interface AdditionalSettingsView : BaseView {
    fun setContent(content: ArrayList<FooterPageBean>)
}
