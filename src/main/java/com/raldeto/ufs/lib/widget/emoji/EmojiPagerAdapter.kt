/*
 * Supplies ViewPager pages of emoji grids, one per entry in CustomEmoji.emojiPageList. Pages taken
 * out by destroyItem go into a cache that instantiateItem uses before inflating a new page, and
 * each reused page gets new images, cell heights and click handlers for its position. Every tap
 * forwards the emoji to the listener passed to the constructor.
 */
package com.raldeto.ufs.lib.widget.emoji

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.gridlayout.widget.GridLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.raldeto.ufs.lib.R
import com.raldeto.ufs.lib.tools.DisplayUtil

class EmojiPagerAdapter(private val clickListener: EmojiClickListener) : PagerAdapter() {

    /**
     * Detached pages, reused in the order they were removed.
     */
    private val cacheViewList = ArrayList<View>()

    override fun instantiateItem(container: ViewGroup, position: Int): Any {


        val v: View
        if (!cacheViewList.isEmpty()) {
            v = cacheViewList.removeAt(0)
        } else {
            val pageView = LayoutInflater.from(container.context).inflate(R.layout.layout_emoji_page, container, false)
            val lp = pageView.layoutParams as ViewPager.LayoutParams
            lp.gravity = Gravity.CENTER_VERTICAL
            v = pageView
        }

        val gridLayout = v.findViewById<GridLayout>(R.id.gridlayout)
        val datas = CustomEmoji.emojiPageList[position]


        for (i in datas.indices) {
            val emoji = datas[i]
            // Emoji past the grid's child count are skipped, so a page shows at most as many emoji
            // as the page layout has cells.
            if (i <= gridLayout.childCount - 1) {
                val iv = gridLayout.getChildAt(i) as ImageView
                val lp = iv.layoutParams
                // Cell height is one seventh of the screen width, e.g. 1080 px wide gives 154 px.
                lp.height = DisplayUtil.getScreenWidthPx(iv.context) / 7
                iv.setImageResource(emoji.value)
                iv.setOnClickListener { clickListener.onclick(emoji) }
            }
        }

        container.addView(v)
        return v
    }


    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        val v = any as View
        // The page is cached before removal so the next instantiateItem can reuse it instead of
        // inflating.
        cacheViewList.add(v)
        container.removeView(v)
    }

    override fun isViewFromObject(view: View, any: Any): Boolean {
        // instantiateItem returns the page view itself, so the view is its own key.
        return view == any
    }


    override fun getCount(): Int {
        return CustomEmoji.emojiPageList.size
    }
}
