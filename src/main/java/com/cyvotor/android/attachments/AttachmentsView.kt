/*
 * Holds a row of attachment item views in an inflated layout and caps how many can be added. An
 * `AttachmentView` wraps one inflated item and reports clicks on its remove icon to a
 * `RemoveAttachmentListener`. The `currentAttachments` counter is kept in step with the layout's
 * children by the add, remove and clear methods.
 */
package com.cyvotor.android.attachments

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import butterknife.BindView
import butterknife.ButterKnife

import com.fuelcycle.imoinsights.R

import java.io.File

class AttachmentsView : RelativeLayout {
    @BindView(R.id.attachmentsLayout) lateinit var linearLayout: LinearLayout
    @BindView(R.id.attachmentLayoutLine) lateinit var attachmentLayoutLine: View
    /**
     * Maximum number of items `addAttachmentView` accepts; with the default 4, a fifth call shows
     * a toast instead of adding.
     */
    var attachmentsLimit = 4
    var currentAttachments: Int  = 0
    var hideLines = false
    interface RemoveAttachmentListener {
        fun onRemovedAttachment(attachmentView: AttachmentView)
    }

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        // Inflating must happen before `ButterKnife.bind`, since the bound views exist only in the
        // inflated layout.
        RelativeLayout.inflate(context, com.cyvotor.android.library.R.layout.posting_attachments, this)
        ButterKnife.bind(this)
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, com.cyvotor.android.library.R.styleable.AttachmentsView, 0, 0)
            try {
                hideLines = ta.getBoolean(com.cyvotor.android.library.R.styleable.AttachmentsView_hideLines, false)
            } finally {
                // Recycled in `finally` so the `TypedArray` is released even if reading the
                // attribute throws.
                ta.recycle()
            }
        }
        // When built in code (`attrs` null), `hideLines` stays false, so the line is shown.
        attachmentLayoutLine.visibility = if (hideLines) View.GONE else View.VISIBLE
    }

    fun addAttachmentView(attachmentView: AttachmentView) {
        if (currentAttachments == attachmentsLimit) {
            Toast.makeText(context, context.getString(com.cyvotor.android.library.R.string.attachments_limit), Toast.LENGTH_LONG)
                    .show()
            // A rejected attachment has its file cleared, letting the caller tell it was not
            // accepted.
            attachmentView.file = null
        } else {
            linearLayout.addView(attachmentView.mView)
            currentAttachments++
        }
    }

    fun removeAttachmentView(attachmentView: AttachmentView) {
        linearLayout.removeView(attachmentView.mView)
        currentAttachments--
    }

    fun clearAttachments() {
        linearLayout.removeAllViews()
        currentAttachments = 0
    }

    fun setShowBottomLine(show: Boolean) {
        attachmentLayoutLine.visibility = if (show) View.VISIBLE else View.GONE
    }

    class AttachmentView(activity: Activity
                              , removeAttachmentListener: RemoveAttachmentListener) {
        var mView: RelativeLayout  =
                activity.layoutInflater.inflate(com.cyvotor.android.library.R.layout.attachment_item, null) as RelativeLayout
        var attachmentImageView: ImageView
        var mRemoveAttachmentView: ImageView
        var file: File? = null

        init {
            attachmentImageView = ButterKnife.findById(mView, com.cyvotor.android.library.R.id.attachmentImageView)
            mRemoveAttachmentView = ButterKnife.findById(mView, com.cyvotor.android.library.R.id.removeAttachmentImageView)
            // The listener receives this wrapper rather than the raw view, so it can pass it
            // straight to `removeAttachmentView`.
            mRemoveAttachmentView.setOnClickListener { removeAttachmentListener.onRemovedAttachment(this) }
        }
    }
}
