package com.raldeto.ufs.lib.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.raldeto.ufs.lib.tools.DisplayUtil

/**
 * Background behind the status bar and the toolbar: as tall as both together, whatever height the
 * layout gives it.
 */
class StatusToolbarBackgroundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val typedValue = TypedValue()
        val toolbarHeight = if (context.theme.resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            TypedValue.complexToDimensionPixelSize(typedValue.data, resources.displayMetrics)
        } else 0
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            DisplayUtil.getStatusBarHeight(context) + toolbarHeight
        )
    }
}
