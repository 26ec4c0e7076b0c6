/*
 * Keeps the tab strip and a ViewPager on the same page in both directions. A tap calls
 * setCurrentTab, which moves the pager, and a swipe arrives through onPageSelected. Both paths
 * store the index in mCurrentTab and call updateTabSelection, which recolours the text and
 * invalidates so that onDraw repaints the underline under the child at that index. Tabs exist only
 * after setViewPager, so until then onDraw draws no indicator.
 */
package com.raldeto.ufs.lib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.raldeto.ufs.lib.tools.DisplayUtil

/**
 * A strip of text tabs for a ViewPager, one per title, sharing the width; the selected tab's text
 * is coloured and underlined. Tapping a tab turns the pager to it.
 */
class SlidingTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr), ViewPager.OnPageChangeListener {

    private val mTabsContainer = LinearLayout(context)
    private var mViewPager: ViewPager? = null
    private var mCurrentTab = 0
    private val mSelectColor = Color.parseColor("#FF1E6FD9")
    private val mUnselectColor = Color.parseColor("#FF666666")
    private val mIndicatorHeight = DisplayUtil.dip2px(context, 2f)
    private val mIndicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = mSelectColor }

    /**
     * Fill-viewport stretches the container to this view's width, so the weight-1 tabs share it.
     * setWillNotDraw(false) is needed, or onDraw, which paints the indicator, would be skipped.
     */
    init {
        isFillViewport = true
        setWillNotDraw(false)
        isHorizontalScrollBarEnabled = false
        addView(mTabsContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setViewPager(vp: ViewPager, titles: Array<String>) {
        mViewPager = vp
        mTabsContainer.removeAllViews()
        titles.forEachIndexed { index, title ->
            mTabsContainer.addView(TextView(context).apply {
                text = title
                gravity = Gravity.CENTER
                setOnClickListener { setCurrentTab(index, true) }
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        }
        // Removing first means a repeat call with the same pager does not register this view twice
        // and receive each page change twice.
        vp.removeOnPageChangeListener(this)
        vp.addOnPageChangeListener(this)
        // Starts from the pager's current page, so a pager that has already been turned is
        // matched.
        mCurrentTab = vp.currentItem
        updateTabSelection()
    }

    /**
     * The index is stored before the pager moves. If the pager then reports the change through
     * onPageSelected, the same index is simply stored again.
     */
    fun setCurrentTab(currentTab: Int, smoothScroll: Boolean) {
        mCurrentTab = currentTab
        mViewPager?.setCurrentItem(currentTab, smoothScroll)
        updateTabSelection()
    }

    private fun updateTabSelection() {
        for (i in 0 until mTabsContainer.childCount) {
            (mTabsContainer.getChildAt(i) as TextView).setTextColor(if (i == mCurrentTab) mSelectColor else mUnselectColor)
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // For example, with a height of 48 px and a 6 px indicator (2 dp at density 3), the bar
        // spans y 42 to 48 between the tab's left and right edges. When there is no child at the
        // index, nothing is drawn.
        val tab = mTabsContainer.getChildAt(mCurrentTab) ?: return
        canvas.drawRect(
            tab.left.toFloat(), (height - mIndicatorHeight).toFloat(),
            tab.right.toFloat(), height.toFloat(), mIndicatorPaint
        )
    }

    /**
     * Only the settled page is used; scroll offsets and state changes are ignored, so the
     * underline jumps to the new tab instead of sliding.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        mCurrentTab = position
        updateTabSelection()
    }

    override fun onPageScrollStateChanged(state: Int) {}
}
