/*
 * Shows a popup for choosing time or hot sorting of comments: the sorted argument sets the initial
 * selection, and tapping a button selects it, reports the choice to the sort callback, then
 * dismisses the popup.
 */
package com.raldeto.ufs.ui.community.comment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import com.raldeto.ufs.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.popwin_sort.*

/**
 * 全部评论 最新和最热
 */
class SortPopwin(context: Context, sorted: SortTypeEnum, sort:(SortTypeEnum) ->Unit): PopupWindow(), LayoutContainer{

    // Inflated lazily on first access in init, where it becomes the content view that the btn_time
    // and btn_hot lookups resolve through.
    override val containerView: View? by lazy { LayoutInflater.from(context).inflate(R.layout.popwin_sort, null, false) }

    init {
        contentView = containerView
        setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.bg_popwin_bubble))
        height = WindowManager.LayoutParams.WRAP_CONTENT
        width = WindowManager.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true

        // Exactly one button starts selected, since sorted is one of the two enum values.
        btn_time.isSelected = sorted == SortTypeEnum.TIME
        btn_hot.isSelected = sorted == SortTypeEnum.HOT

        btn_time.setOnClickListener {
            btn_time.isSelected = true
            btn_hot.isSelected = false
            sort(SortTypeEnum.TIME)
            dismiss()
        }
        btn_hot.setOnClickListener {
            btn_time.isSelected = false
            btn_hot.isSelected = true
            sort(SortTypeEnum.HOT)
            dismiss()
        }
    }
}
