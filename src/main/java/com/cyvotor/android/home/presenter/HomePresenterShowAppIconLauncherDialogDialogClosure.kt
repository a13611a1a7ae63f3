/*
 * Provides a shared DialogPlus item-click listener whose handler takes no action for any clicked
 * item or position.
 */
package com.cyvotor.android.home.presenter

import android.view.View
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.OnItemClickListener

internal object HomePresenterShowAppIconLauncherDialogDialogClosure: OnItemClickListener {
    override fun onItemClick(dialog: DialogPlus, item: Any, view: View?, position: Int) {
    }
}
