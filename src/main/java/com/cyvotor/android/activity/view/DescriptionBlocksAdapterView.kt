package com.cyvotor.android.activity.view

import android.app.Activity

import com.cyvotor.android.api.model.DescriptionBlock

import java.util.ArrayList
import java.util.Timer

interface DescriptionBlocksAdapterView {

    val descriptionBlocks: ArrayList<DescriptionBlock>

    val activity: Activity

    val videoSessionTimers: ArrayList<Timer>

    fun refreshActivity()

    fun notifyMyDataSetChanged()
}
