/*
 * Lets callers read the entered post title and description, and toggle loading and posting state.
 */
package com.cyvotor.android.activity.view

import com.cyvotor.android.base.view.BaseView

interface NewPostActivityView : BaseView {

    fun getPostTitle(): String

    fun getDescription(): String

    fun setShowLoading(show: Boolean)

    fun setEnablePostButton(enable: Boolean)
}
