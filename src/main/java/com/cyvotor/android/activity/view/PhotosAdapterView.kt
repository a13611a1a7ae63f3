package com.cyvotor.android.activity.view

import android.app.Activity
import android.widget.BaseAdapter
import android.widget.GridView

import com.cyvotor.android.api.model.Attachment
import com.cyvotor.android.attachments.presenter.AttachmentsPresenter

import java.util.ArrayList

interface PhotosAdapterView {

    val activity: Activity

    val attachmentPresenter: AttachmentsPresenter

    val content: ArrayList<Attachment>

    val adapter: BaseAdapter

    val gridView: GridView?

    val activityId: String

    fun getIsModContent(): Boolean
}
