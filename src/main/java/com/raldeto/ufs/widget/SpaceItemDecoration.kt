package com.raldeto.ufs.widget

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.raldeto.ufs.lib.tools.DisplayUtil

/**
 * Gaps in dp between the items of a list or grid: space between columns, verticalSpace between
 * rows. With includeEdge the outer edges get the same gaps.
 */
class SpaceItemDecoration(
    context: Context,
    space: Float,
    verticalSpace: Float = space,
    private val spanCount: Int = 1,
    private val includeEdge: Boolean = false
) : RecyclerView.ItemDecoration() {
    private val spacePx = DisplayUtil.dip2px(context, space)
    private val verticalPx = DisplayUtil.dip2px(context, verticalSpace)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val column = position % spanCount
        // Each column gives up an equal share of the gaps, so all columns stay the same width.
        if (includeEdge) {
            outRect.left = spacePx - column * spacePx / spanCount
            outRect.right = (column + 1) * spacePx / spanCount
            if (position < spanCount) outRect.top = verticalPx
            outRect.bottom = verticalPx
        } else {
            outRect.left = column * spacePx / spanCount
            outRect.right = spacePx - (column + 1) * spacePx / spanCount
            if (position >= spanCount) outRect.top = verticalPx
        }
    }
}
