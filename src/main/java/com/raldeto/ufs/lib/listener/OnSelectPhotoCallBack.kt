/*
 * Callback reporting which photo-sheet action was tapped, and on which view.
 */
package com.raldeto.ufs.lib.listener

import android.view.View

/**
 * 打开相机和相册的接口回调
 */
interface OnSelectPhotoCallBack {
    fun callBack(view: View, state: SelectPhotoStateEnum)
}
