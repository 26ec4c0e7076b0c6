/*
 * A FrameLayout that tints a child's background red to mark an error and makes it transparent when
 * the message is null or empty. Setting error finds and caches an EditText child the first time.
 * setViewError instead tints the first child of any type. SRC_IN makes the whole background
 * drawable take the color.
 */
package com.raldeto.ufs.widget

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout

/**
 * 用于编辑框 错误提示的 ViewGroup
 *
 */
class ErrorTextInputLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {


    private var editText: EditText? = null
    private var view: View? = null

    /**
     * 设置输入框的背景 边框颜色
     */
    var error: String? = null
        set(error) {
        field = error
        if (editText == null) {
            // The loop does not stop at the first match, so with several EditText children the
            // last one is cached.
            for (i in 0..childCount) {
                val childAt = getChildAt(i)
                if (childAt is EditText) {
                    editText = childAt
                }
            }
        }
        editText?.background?.setColorFilter(if (error == null || error.isEmpty()) Color.TRANSPARENT else Color.RED, PorterDuff.Mode.SRC_IN)
    }

    fun setViewError(error: String?) {
        if (view == null && childCount > 0) {
            view = getChildAt(0)
        }
        view?.background?.setColorFilter(if (error == null || error.isEmpty()) Color.TRANSPARENT else Color.RED, PorterDuff.Mode.SRC_IN)
    }
}
