package com.cyvotor.android.login.view

import com.cyvotor.android.base.view.BaseView

/**
 * @suppress
 */
interface MultiTenantAppCheckEmailView : BaseView{
}
