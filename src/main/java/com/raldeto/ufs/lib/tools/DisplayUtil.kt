package com.raldeto.ufs.lib.tools

import android.content.Context

/**
 * Title:dp/sp 与 px 换算、屏幕尺寸
 */
object DisplayUtil {
    /**
     * dp to px, rounded to the nearest pixel. Callers pass Float or Int dp values.
     */
    fun dip2px(context: Context, dpValue: Number): Int {
        return (dpValue.toFloat() * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    fun sp2px(context: Context, spValue: Float): Float {
        return spValue * context.resources.displayMetrics.scaledDensity
    }

    fun getScreenWidthPx(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHightPx(context: Context): Int = context.resources.displayMetrics.heightPixels

    /**
     * 0 when the system declares no status bar height.
     */
    fun getStatusBarHeight(context: Context): Int {
        val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) context.resources.getDimensionPixelSize(resId) else 0
    }
}
