/*
 * Records photo-picker settings and launches the PictureSelector screen. init binds a
 * PictureSelector to an activity or fragment, and openCamera or openGallery creates the selection
 * model from it. The setters only store values in fields. forResult then applies them together
 * with fixed options and starts the picker for a result. The companion offers builder entry points
 * and two ready-made models for images and videos.
 */
package com.raldeto.ufs.utils

import android.app.Activity

import androidx.annotation.StyleRes
import androidx.fragment.app.Fragment

import com.luck.picture.lib.PictureSelectionModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.raldeto.ufs.R

/**
 * des: 获取图片的工具类
 *
 */
class PhotoSelectorUtils {
    /**
     * The theme forResult applies when theme() is never called.
     */
    private val defaultStyle = R.style.picture_default_style

    /**
     * Null until init runs. openCamera and openGallery dereference it with !!, so calling either
     * before init throws NullPointerException.
     */
    private var pictureSelector: PictureSelector? = null

    /**
     * Set by openCamera or openGallery and reassigned by forResult. If neither open call ran,
     * forResult throws NullPointerException at its first !!.
     */
    private var selectionModel: PictureSelectionModel? = null

    /**
     * Passed to cropCompressQuality on every forResult call. No setter changes it.
     */
    private val cropCompress = 80//压缩图片大小

    @get:StyleRes
    private var photoTheme = defaultStyle

    private var photoSelectionMode = 2 //多选

    /**
     * Defaults for when the matching setters are not called. With no calls at all, forResult
     * requests at least 1 and at most 9 items, shown 4 per row.
     */
    private var photoMaxSelectNum = 9
    private var photoMinSelectNum = 1

    private var photoImageSpanCount = 4

    /**
     * Stays null unless selectionMedia is called. forResult passes it on as it is, null included.
     */
    private var photoSelectionMedia: List<LocalMedia>? = null

    /**
     * Cropping is off by default. The 16:9 ratio below still reaches withAspectRatio on every
     * forResult call, even when cropping stays off.
     */
    private var photoImageEnableCrop = false
    private var photoImageX = 16
    private var photoImageY = 9

    /**
     * Each init replaces any earlier selector, so the last activity or fragment bound is the one
     * used.
     */
    fun init(fragment: Fragment) {
        pictureSelector = PictureSelector.create(fragment)
    }

    fun init(activity: Activity) {
        pictureSelector = PictureSelector.create(activity)
    }

    /**
     * Replaces the selection model with a fresh one from the bound selector. The setter fields are
     * untouched, so recorded settings survive switching between camera and gallery.
     */
    fun openCamera(mimeType: Int) {
        selectionModel = pictureSelector!!.openCamera(mimeType)
    }

    fun openGallery(mimeType: Int) {
        selectionModel = pictureSelector!!.openGallery(mimeType)
    }

    /**
     * This and the setters below only record values. Nothing reaches the model until forResult, so
     * they can be called in any order relative to the open calls.
     */
    fun theme(@StyleRes theme: Int) {
        photoTheme = theme
    }

    fun selectionMode(selectionMode: Int) {
        photoSelectionMode = selectionMode
    }

    fun maxSelectNum(maxSelectNum: Int) {
        photoMaxSelectNum = maxSelectNum
    }

    fun minSelectNum(minSelectNum: Int) {
        photoMinSelectNum = minSelectNum
    }

    /**
     * 设置每行显示的图片数量
     *
     * @param imageSpanCount 数量
     */
    fun imageSpanCount(imageSpanCount: Int) {
        this.photoImageSpanCount = imageSpanCount
    }

    /**
     * 设置选中的图片列表
     */
    fun selectionMedia(localMediaList: List<LocalMedia>) {
        photoSelectionMedia = localMediaList
    }

    /**
     * 设置是否裁剪图片
     */
    fun enableCrop(enableCrop: Boolean) {
        photoImageEnableCrop = enableCrop
    }

    /**
     * 设置裁剪比例
     *
     * @param x 裁剪比例
     * @param y 裁剪比例
     */
    fun withAspectRatio(x: Int, y: Int) {
        photoImageX = x
        photoImageY = y
    }

    /**
     * 跳转图片选择界面
     *
     * @param requestCode 设置请求码
     */
    fun forResult(requestCode: Int) {
        // Chains the recorded settings onto the model opened earlier. With defaults this gives
        // picture_default_style, 4 per row, mode 2, minimum 1 and maximum 9. The reassignment
        // keeps the field pointing at the configured model.
        this.selectionModel = selectionModel!!
                .theme(photoTheme)// 先设置主题, 因为下面可以设置颜色值
                .imageSpanCount(photoImageSpanCount)// 每行显示个数
                .selectionMode(photoSelectionMode)// 多选 or 单选
                .minSelectNum(photoMinSelectNum)// 最小选择数量
                .maxSelectNum(photoMaxSelectNum)
        if (selectionModel != null) {
            // Sets the preselected list from photoSelectionMedia, so a prior selection can be
            // shown again when the picker reopens.
            selectionModel = selectionModel!!.selectionMedia(photoSelectionMedia)
        }
        // Apart from the crop flag, the aspect ratio and cropCompress, every option from here to
        // forResult is fixed and cannot be changed through the setters. The final forResult
        // launches the picker under the given requestCode.
        selectionModel!!.previewImage(false)// 是否可预览图片
                .previewVideo(false)// 是否可预览视频
                .enablePreviewAudio(false) // 是否可播放音频
                .isCamera(true)// 是否显示拍照按钮
                .enableCrop(photoImageEnableCrop)// 是否裁剪
                .compress(true)// 是否压缩
                .synOrAsy(true)//同步true或异步false 压缩
                .withAspectRatio(photoImageX, photoImageY)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .hideBottomControls(true)// 是否隐藏uCrop工具栏
                .isGif(false)// 是否显示gif图片
                .isZoomAnim(false)// 图片列表点击 缩放效果
                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .openClickSound(false)// 是否开启点击声音
                .previewEggs(true)
                .cropCompressQuality(cropCompress)// 裁剪压缩质量
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .rotateEnabled(false)//裁剪是否可旋转图片
                .scaleEnabled(true)//裁剪是否可放大缩小图片
                .forResult(requestCode)
    }

    /**
     * Entry points that return a PhotoSelectorBuilder, which creates and binds its own helper, so
     * callers need not call init themselves.
     */
    companion object {
        fun with(activity: Activity): PhotoSelectorBuilder {
            return PhotoSelectorBuilder(activity)
        }

        fun with(fragment: Fragment): PhotoSelectorBuilder {
            return PhotoSelectorBuilder(fragment)
        }

        /**
         * 创建图片选择器
         *
         * @param activity 上下文
         * @return [PictureSelectionModel]
         */
        fun createForImageGif(activity: Activity): PictureSelectionModel {
            // Returns an unlaunched model; the caller adds any further options and calls
            // forResult. It uses none of the recorded fields and sets no theme, span count,
            // selection mode or counts. Each call creates a new PictureSelector bound to the given
            // activity.
            return PictureSelector.create(activity)
                    .openGallery(PictureMimeType.ofImage())
                    .previewVideo(false)//预览视频
                    .enablePreviewAudio(false) //预览音频
                    .isCamera(true)//拍照
                    .enableCrop(false)//裁剪
                    .compress(true)//压缩
                    .synOrAsy(true)//同步异步
                    .hideBottomControls(true)// 是否隐藏底部uCrop工具栏
                    .isGif(true)// 是否显示gif图片
                    .isZoomAnim(false)// 图片列表点击 缩放效果
                    .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                    .circleDimmedLayer(false)// 是否圆形裁剪
                    .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                    .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                    .openClickSound(false)// 是否开启点击声音
                    .previewEggs(true)
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .rotateEnabled(false)//裁剪是否可旋转图片
                    .scaleEnabled(true)//裁剪是否可放大缩小图片
        }

        /**
         * 创建视频选择器
         *
         * @param activity 上下文
         * @return [PictureSelectionModel]
         */
        fun createForVideo(activity: Activity): PictureSelectionModel {
            // Same fixed options as createForImageGif, but the gallery opens with
            // PictureMimeType.ofVideo(). The model is returned unlaunched for the caller to finish
            // with forResult.
            return PictureSelector.create(activity)
                    .openGallery(PictureMimeType.ofVideo())
                    .previewVideo(false)//预览视频
                    .enablePreviewAudio(false) //预览音频
                    .isCamera(true)//拍照
                    .enableCrop(false)//裁剪
                    .compress(true)//压缩
                    .synOrAsy(true)//同步异步
                    .hideBottomControls(true)// 是否隐藏底部uCrop工具栏
                    .isGif(true)// 是否显示gif图片
                    .isZoomAnim(false)// 图片列表点击 缩放效果
                    .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                    .circleDimmedLayer(false)// 是否圆形裁剪
                    .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                    .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                    .openClickSound(false)// 是否开启点击声音
                    .previewEggs(true)
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .rotateEnabled(false)//裁剪是否可旋转图片
                    .scaleEnabled(true)//裁剪是否可放大缩小图片
        }
    }
}
