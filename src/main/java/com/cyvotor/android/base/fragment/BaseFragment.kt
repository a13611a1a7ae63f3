/*
 * Gives fragments ButterKnife view binding: bindView stores the Unbinder that onDestroy releases,
 * so bindView must run before destruction.
 */
package com.cyvotor.android.base.fragment

import android.support.v4.app.Fragment
import android.view.View

import butterknife.ButterKnife
import butterknife.Unbinder

open class BaseFragment : Fragment() {
    lateinit var unbind : Unbinder
    fun bindView(view : View) {
        unbind = ButterKnife.bind(this, view)
    }

    override fun onDestroy() {
        super.onDestroy()
        unbind.unbind()
    }
}
