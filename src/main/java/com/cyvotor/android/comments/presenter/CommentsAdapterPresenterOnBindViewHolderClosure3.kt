package com.cyvotor.android.comments.presenter

import android.view.View

internal object CommentsAdapterPresenterOnBindViewHolderClosure3 : View.OnClickListener {
    override fun onClick(v: View?) {

    }
}
