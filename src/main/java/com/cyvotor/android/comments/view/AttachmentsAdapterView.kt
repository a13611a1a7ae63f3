/*
 * Defines what an attachments adapter needs from its host: the attachment list and an Activity.
 */
package com.cyvotor.android.comments.view

import android.app.Activity
import com.cyvotor.android.api.model.Attachment
import java.util.ArrayList

interface AttachmentsAdapterView {
    val content: ArrayList<Attachment>

    val activity: Activity
}
