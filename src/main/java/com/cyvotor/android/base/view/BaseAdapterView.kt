package com.cyvotor.android.base.view

interface BaseAdapterView<T> {
    val content : ArrayList<T>
}
