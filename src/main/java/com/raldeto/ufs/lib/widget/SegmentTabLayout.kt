/*
 * Builds one TextView child per title and keeps the selected index in mCurrentTab, which both the
 * click handlers and updateTabSelection read. There are no segments until setTabData runs. Each
 * call replaces every child, keeps the selection when it is still in range and repaints all
 * children. A click changes the index and repaints before the listener is told, so the listener
 * already sees the new look.
 */
package com.raldeto.ufs.lib.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.raldeto.ufs.lib.listener.OnTabSelectListener
import com.raldeto.ufs.lib.tools.DisplayUtil

/**
 * A row of text segments, one per title; the selected one is filled. Tapping a segment selects it
 * and tells the listener, or tells it of a reselect when it was already selected.
 */
class SegmentTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Index of the filled segment. It is kept across setTabData calls and is reset to 0 only when
     * the new titles are too few.
     */
    private var mCurrentTab = 0
    private var mListener: OnTabSelectListener? = null
    private val mSelectColor = Color.parseColor("#FF1E6FD9")

    fun setTabData(titles: Array<String>) {
        removeAllViews()
        val padding = DisplayUtil.dip2px(context, 8f)
        // Each click handler captures its own index, so it matches its segment until the next
        // setTabData replaces the children.
        titles.forEachIndexed { index, title ->
            addView(TextView(context).apply {
                text = title
                gravity = Gravity.CENTER
                setPadding(padding, 0, padding, 0)
                setOnClickListener {
                    // A tap on the segment that is already filled changes nothing on screen and is
                    // reported only as a reselect.
                    if (index == mCurrentTab) {
                        mListener?.onTabReselect(index)
                    } else {
                        mCurrentTab = index
                        updateTabSelection()
                        mListener?.onTabSelect(index)
                    }
                }
            }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        }
        // For example, with index 3 selected and two new titles, no child would match index 3, so
        // the index falls back to 0. An empty array also gives 0, with no children to paint.
        if (mCurrentTab >= titles.size) mCurrentTab = 0
        updateTabSelection()
    }

    fun setOnTabSelectListener(listener: OnTabSelectListener) {
        mListener = listener
    }

    private fun updateTabSelection() {
        // The selected child gets the select colour as background with white text, and the others
        // get the reverse. The cast holds because setTabData adds only TextViews.
        for (i in 0 until childCount) {
            (getChildAt(i) as TextView).apply {
                setBackgroundColor(if (i == mCurrentTab) mSelectColor else Color.WHITE)
                setTextColor(if (i == mCurrentTab) Color.WHITE else mSelectColor)
            }
        }
    }
}
