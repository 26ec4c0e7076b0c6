/*
 * The four outcomes a photo-choice sheet can report to its callback.
 */
package com.raldeto.ufs.lib.listener

/**
 * 拍照或者相册选取照片的状态
 */
enum class SelectPhotoStateEnum {
    CAMERA, ALBUM, DELETE, CANCEL
}
