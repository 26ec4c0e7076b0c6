/*
 * A modal loading dialog that shows a spinning image and does not close when touched outside. The
 * rotation starts when the dialog is built and again on every show(), because the dismiss listener
 * cancels it.
 */
package com.raldeto.ufs.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import com.raldeto.ufs.R

/**
 * 自定义加载加载动画类
 * 使用时直接创建Loading(context)对象，调用show()和cancel()方法
 */
class Loading
constructor(// 外部context
    context: Context
) : Dialog(context, R.style.AppTheme_Dialog_Loading) {
    private var rotate // 动画
            : Animation? = null

    init {
        setContentView(R.layout.dialog_loading)
        setCanceledOnTouchOutside(false)
        rotate = AnimationUtils.loadAnimation(context, R.anim.rotate_loading) // 初始化动画
        val imageView = findViewById<View>(R.id.loading_img) as ImageView
        imageView.startAnimation(rotate) // 开始动画
        setOnDismissListener { dialog -> rotate!!.cancel() } // 窗口消失的时候取消动画
    }

    override fun show() {
        super.show()
        val imageView = findViewById<View>(R.id.loading_img) as ImageView
        imageView.startAnimation(rotate) // 开始动画
    }
}
