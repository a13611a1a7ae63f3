/*
 * Abstract generic base that implements BaseAdapterView<T> and adds no members.
 */
package com.cyvotor.android.base.presenter

import com.cyvotor.android.base.view.BaseAdapterView

abstract class BaseAdapterPresnter<T>() : BaseAdapterView<T> {
}
