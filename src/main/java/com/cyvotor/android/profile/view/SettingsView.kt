/*
 * Reports failed Twitter or Facebook toggles. It also shows the additional settings section,
 * enables logout, and sets the messages label and version text.
 */
package com.cyvotor.android.profile.view

import com.cyvotor.android.base.view.BaseView

interface SettingsView : BaseView {
    fun onTwitterToggleFailure()

    fun onFacebookToggleFailure()

    fun setShowAdditionalSettingsLayout(show : Boolean)

    fun setEnableLogout(show : Boolean)

    fun setMessagesLabel(label : String)

    fun setVersionNumber(version : String)
}
