/*
 * Fluent wrapper over PhotoSelectorUtils. Each constructor creates one helper and binds it to an
 * activity or fragment. Each setter forwards its value and returns this for chaining. forResult
 * ends the chain and returns nothing. openCamera or openGallery must be called before forResult,
 * because the helper needs a selection model to launch.
 */
package com.raldeto.ufs.utils

import android.app.Activity

import androidx.annotation.StyleRes
import androidx.fragment.app.Fragment

import com.luck.picture.lib.entity.LocalMedia

/**
 * des: 获取图片的工具类
 *
 */
class PhotoSelectorBuilder {
    /**
     * The sole helper that receives every forwarded call. It is created once per builder and never
     * replaced.
     */
    private val timePickerUtil: PhotoSelectorUtils

    constructor(activity: Activity) {
        timePickerUtil = PhotoSelectorUtils()
        // init runs right after creation, so the helper's openCamera and openGallery find a bound
        // selector instead of failing on null.
        timePickerUtil.init(activity)
    }

    constructor(fragment: Fragment) {
        timePickerUtil = PhotoSelectorUtils()
        timePickerUtil.init(fragment)
    }

    /**
     * 直接打开相机
     *
     * @param mimeType 获取的资源类型
     */
    fun openCamera(mimeType: Int): PhotoSelectorBuilder {
        timePickerUtil.openCamera(mimeType)
        return this
    }

    /**
     * Like openCamera but opens the gallery. Either call replaces the helper's selection model,
     * and the later call wins.
     */
    fun openGallery(mimeType: Int): PhotoSelectorBuilder {
        timePickerUtil.openGallery(mimeType)
        return this
    }

    fun theme(@StyleRes theme: Int): PhotoSelectorBuilder {
        timePickerUtil.theme(theme)
        return this
    }

    fun selectionMode(selectionMode: Int): PhotoSelectorBuilder {
        timePickerUtil.selectionMode(selectionMode)
        return this
    }

    /**
     * Settings may come before or after openCamera or openGallery, because the helper only records
     * them until forResult applies them.
     */
    fun maxSelectNum(maxSelectNum: Int): PhotoSelectorBuilder {
        timePickerUtil.maxSelectNum(maxSelectNum)
        return this
    }

    fun selectionMedia(localMediaList: List<LocalMedia>): PhotoSelectorBuilder {
        timePickerUtil.selectionMedia(localMediaList)
        return this
    }

    fun minSelectNum(minSelectNum: Int): PhotoSelectorBuilder {
        timePickerUtil.minSelectNum(minSelectNum)
        return this
    }

    fun enableCrop(enableCrop: Boolean): PhotoSelectorBuilder {
        timePickerUtil.enableCrop(enableCrop)
        return this
    }

    fun withAspectRatio(x: Int, y: Int): PhotoSelectorBuilder {
        timePickerUtil.withAspectRatio(x, y)
        return this
    }

    fun imageSpanCount(imageSpanCount: Int): PhotoSelectorBuilder {
        timePickerUtil.imageSpanCount(imageSpanCount)
        return this
    }

    /**
     * Terminal call: the helper applies every recorded setting and launches the picker under
     * requestCode. It returns Unit, so no builder call can follow.
     */
    fun forResult(requestCode: Int) {
        timePickerUtil.forResult(requestCode)
    }
}
