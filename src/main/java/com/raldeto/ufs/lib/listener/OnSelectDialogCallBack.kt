/*
 * Callback receiving the clicked view, an index and a value of type T.
 */
package com.raldeto.ufs.lib.listener

import android.view.View

interface OnSelectDialogCallBack<T> {
    fun callBack(view: View, index: Int, t: T)
}
