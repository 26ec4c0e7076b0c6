/*
 * Gives items in a horizontal RecyclerView left and right offsets. The outer edges of the list get
 * 10dp, and each pair of neighbours gets 5dp on each side, a 10dp gap. The layout depends on the
 * item count passed in.
 */
package com.raldeto.ufs.lib.decoration

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.raldeto.ufs.lib.tools.DisplayUtil

/**
 *    desc   :横向recyclerView 的Decoration
 */
class HorRvDecoration(private var context: Context, private var count: Int) :
    RecyclerView.ItemDecoration() {
    /**
     * Only left and right are set; top and bottom stay at whatever the superclass call leaves.
     */
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // A view being removed can report NO_POSITION (-1), which falls through to whichever
        // branch matches it below.
        val position = parent.getChildAdapterPosition(view)
        // count is fixed at construction and is not read from the adapter, so a list whose size
        // changes keeps the offsets for the old count.
        when (count) {
            1 -> {
                outRect.left = DisplayUtil.dip2px(context, 10f)
                outRect.right = DisplayUtil.dip2px(context, 10f)
            }
            2 -> {

                // With count 2, positions other than 0 and 1 match no branch and get no offset.
                when (position) {
                    0 -> {
                        outRect.left = DisplayUtil.dip2px(context, 10f)
                        outRect.right = DisplayUtil.dip2px(context, 5f)
                    }
                    1 -> {
                        outRect.left = DisplayUtil.dip2px(context, 5f)
                        outRect.right = DisplayUtil.dip2px(context, 10f)
                    }
                }
            }
            else -> {
                when (position) {
                    0 -> {
                        outRect.left = DisplayUtil.dip2px(context, 10f)
                        outRect.right = DisplayUtil.dip2px(context, 5f)
                    }
                    // Example with count 4: position 0 gets 10/5, position 3 gets 5/10, and
                    // positions 1 and 2 get 5/5. Every gap is therefore 10dp and both ends are
                    // 10dp.
                    count - 1 -> {
                        outRect.left = DisplayUtil.dip2px(context, 5f)
                        outRect.right = DisplayUtil.dip2px(context, 10f)
                    }
                    else -> {
                        outRect.left = DisplayUtil.dip2px(context, 5f)
                        outRect.right = DisplayUtil.dip2px(context, 5f)
                    }
                }

            }
        }
    }
}
