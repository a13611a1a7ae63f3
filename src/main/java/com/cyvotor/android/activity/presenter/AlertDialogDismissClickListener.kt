/*
 * Closes whichever dialog invoked it, as one shared stateless listener usable by any dialog
 * button.
 */
package com.cyvotor.android.activity.presenter

import android.content.DialogInterface

internal object AlertDialogDismissClickListener : DialogInterface.OnClickListener {

    override fun onClick(alertDialog: DialogInterface?, which: Int) {
        alertDialog!!.dismiss()
    }

}
