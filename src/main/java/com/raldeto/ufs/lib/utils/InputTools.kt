package com.raldeto.ufs.lib.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Title:软键盘显示与隐藏
 */
object InputTools {
    fun HideKeyboard(v: View) {
        val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(v.windowToken, 0)
    }

    /**
     * The view takes focus first, because the keyboard only opens for the focused view.
     */
    fun ShowKeyboard(v: View) {
        val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        v.requestFocus()
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT)
    }
}
