/*
 * A single shared listener that ignores every item click from a DialogPlus list, so the dialog
 * stays open.
 */
package com.cyvotor.android.activity.presenter

import android.view.View
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.OnItemClickListener

object NoOpItemClickListener : OnItemClickListener {
    override fun onItemClick(dialog: DialogPlus, item: Any?, view: View?, position: Int) {
        // Do nothing
    }
}
