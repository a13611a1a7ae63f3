/*
 * Closes the given DialogPlus dialog whenever the view it listens to is clicked.
 */
package com.cyvotor.android.activity.presenter

import android.view.View
import com.orhanobut.dialogplus.DialogPlus

class DialogDismissClickListener(private val dialog: DialogPlus)
    : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
