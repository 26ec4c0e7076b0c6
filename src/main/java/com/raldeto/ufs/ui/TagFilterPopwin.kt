/*
 * Shows a drop-down popup where the user picks one path through a tag tree, with one RecyclerView
 * column per level and up to three columns. setData stores the tags, works out the tree depth with
 * getLevel and sizes the selection array, so it must run before show. show positions the window,
 * then in a posted callback applies the column layout for that depth, gathers the active adapters
 * and lists in column order, fills them through reset and wires item clicks. A click records the
 * tag in mSelectedTag at its column index, clears the deeper entries and calls reset again.
 * Picking a tag without children passes the array to postSelectedFun and dismisses.
 */
package com.raldeto.ufs.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.lib.tools.DisplayUtil
import kotlinx.android.extensions.LayoutContainer

/**
 * hasAll puts an entry with id -1 at the head of every column; allText labels that entry in the
 * first column only. A non-null allSelected overrides whether the first column's entry is flagged
 * isSelectedAllChild.
 */
class TagFilterPopwin(
    internal val context: Context,
    private val hasAll: Boolean = false,
    private val allText: String = "全部",
    private val allSelected: Boolean? = null,
    private val postSelectedFun: (Array<SimpleTagDto?>) -> Unit
) : PopupWindow(), LayoutContainer {
    /**
     * Inflated with no parent, so the window owns the root. The root must be a ConstraintLayout,
     * because show casts it and applies constraint sets to it.
     */
    override val containerView: View? by lazy {
        LayoutInflater.from(context).inflate(
            R.layout.popwin_tag_filter,
            null,
            false
        )
    }

    /**
     * Adapter for the leftmost column. A row is highlighted when it matches any slot of
     * mSelectedTag, at any level, by both id and name, or when its own isSelected flag is set.
     */
    private val mAdapter1 = object :
        BaseQuickAdapter<SimpleTagDto, BaseViewHolder>(R.layout.item_level1, mutableListOf()) {
        // Drawable applied to every row. show switches it to suit two-column or three-column mode
        // before the rows bind.
        var backgroundColor = R.drawable.selector_bg_gray_level_3_2
        override fun convert(helper: BaseViewHolder, item: SimpleTagDto) {
            helper.setText(R.id.text, item.name)

            var isSelected = false
            for (it in mSelectedTag) {
                if (it != null) {
                    if (it.id == item.id && it.name == item.name) {
                        isSelected = true
                        break
                    }
                }
            }

            isSelected = isSelected || item.isSelected
            helper.itemView.isSelected = isSelected
            helper.itemView.setBackgroundResource(backgroundColor)
        }
    }

    /**
     * Middle column, active only when the depth is three or more. It uses the same highlight rule
     * but leaves the row background from the layout.
     */
    private val mAdapter2 =
        object : BaseQuickAdapter<SimpleTagDto, BaseViewHolder>(
            R.layout.item_level2,
            mutableListOf()
        ) {
            override fun convert(helper: BaseViewHolder, item: SimpleTagDto) {
                helper.setText(R.id.text, item.name)

                var isSelected = false
                for (it in mSelectedTag) {
                    if (it != null) {
                        if (it.id == item.id && it.name == item.name) {
                            isSelected = true
                            break
                        }
                    }
                }
                isSelected = isSelected || item.isSelected
                helper.itemView.isSelected = isSelected
            }
        }

    /**
     * Adapter for the last column, active at every depth. In single-level mode it is the only
     * column used.
     */
    private val mAdapter3 = object :
        BaseQuickAdapter<SimpleTagDto, BaseViewHolder>(R.layout.item_level3, mutableListOf()) {
        override fun convert(helper: BaseViewHolder, item: SimpleTagDto) {
            helper.setText(R.id.text, item.name)
            helper.itemView.isSelected = mSelectedTag.find {
                it != null &&
                        it.id == item.id &&
                        it.name == item.name
            } != null || item.isSelected
        }
    }

    /**
     * One slot per column, holding the chosen tag or null. It is assigned in setData, so any
     * access before setData throws. Clicks and reset index it by column, so it needs at least
     * mLevel slots.
     */
    internal lateinit var mSelectedTag: Array<SimpleTagDto?>
    /**
     * Both lists are filled by show in column order, with index 0 as the leftmost visible column.
     * reset and the click listeners index them by this position, not by the layout ids.
     */
    internal val mAdapterList = mutableListOf<BaseQuickAdapter<SimpleTagDto, BaseViewHolder>>()
    internal val mRecyclerViewList = mutableListOf<RecyclerView>()
    internal var mLevel = 1
    private val mTags = mutableListOf<SimpleTagDto>()
    /**
     * Each set copies the constraints of one layout variant. Applying it to the inflated root
     * arranges one, two or three columns.
     */
    internal val constraintSet1 by lazy {
        ConstraintSet().apply {
            clone(context, R.layout.popwin_tag_filter_1)
        }
    }

    internal val constraintSet2 by lazy {
        ConstraintSet().apply {
            clone(context, R.layout.popwin_tag_filter_2)
        }
    }

    internal val constraintSet3 by lazy {
        ConstraintSet().apply {
            clone(context, R.layout.popwin_tag_filter_3)
        }
    }

    /**
     * The window spans the full width and wraps its height. All three adapters are attached once
     * here, even when show later ignores or hides some columns.
     */
    init {
        contentView = containerView
        this.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        this.width = ConstraintLayout.LayoutParams.MATCH_PARENT
        isOutsideTouchable = false
        containerView!!.findViewById<RecyclerView>(R.id.rv_level_1)
                .adapter = mAdapter1
        containerView!!.findViewById<RecyclerView>(R.id.rv_level_2)
                .adapter = mAdapter2
        containerView!!.findViewById<RecyclerView>(R.id.rv_level_3)
                .adapter = mAdapter3
    }

    /**
     * Replaces the tree and the selection. Nothing is redrawn until the next show rebuilds the
     * columns.
     */
    fun setData(tags: List<SimpleTagDto>, selectedTags: Array<SimpleTagDto?>? = null) {
        mTags.clear()
        mTags += tags
        mLevel = getLevel(tags)
        mSelectedTag = selectedTags ?: arrayOfNulls(mLevel)
    }

    fun show(anchor: View, isShowTop: Boolean = false) {
        if (isShowTop) {
            // showAsDropDown starts at the anchor's bottom edge. Subtracting the anchor height
            // moves to its top edge, and the extra 265 dp lifts the popup's top edge that far
            // above it.
            setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_popwin_shadow_top))
            PopupWindowCompat.showAsDropDown(
                this@TagFilterPopwin,
                anchor,
                0,
                -anchor.height - DisplayUtil.dip2px(context, 265f),
                0
            )
        } else {
            setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_popwin_shadow_bottom))
            PopupWindowCompat.showAsDropDown(
                this@TagFilterPopwin,
                anchor,
                0, 0, 0
            )
        }

        // Runs after the window is shown. update() re-applies the window size, and clearing both
        // lists keeps repeated show calls from stacking columns.
        containerView?.post {
            update()
            val layout = containerView as ConstraintLayout
            mAdapterList.clear()
            mRecyclerViewList.clear()
            when (mLevel) {
                1 -> {

                    constraintSet1.applyTo(layout)
                    mAdapterList += mAdapter3
                    mRecyclerViewList += containerView!!
                            .findViewById<RecyclerView>(R.id.rv_level_3)
                }
                2 -> {
                    constraintSet2.applyTo(layout)
                    // In two-column mode the first column's rows and background use the level-2
                    // gray.
                    mAdapter1.backgroundColor = R.drawable.selector_bg_gray_level_2_1
                    containerView!!.findViewById<RecyclerView>(R.id.rv_level_1)
                            .setBackgroundColor(
                                    ContextCompat.getColor(context, R.color.color_gray_level_2)
                            )
                    mAdapterList += mAdapter1
                    mAdapterList += mAdapter3
                    mRecyclerViewList += containerView!!
                            .findViewById<RecyclerView>(R.id.rv_level_1)
                    mRecyclerViewList += containerView!!
                            .findViewById<RecyclerView>(R.id.rv_level_3)
                }
                else -> {
                    constraintSet3.applyTo(layout)
                    mAdapter1.backgroundColor = R.drawable.selector_bg_gray_level_3_2
                    containerView!!.findViewById<RecyclerView>(R.id.rv_level_1)
                            .setBackgroundColor(
                                    ContextCompat.getColor(context, R.color.color_gray_level_1)
                            )
                    mAdapterList += mAdapter1
                    mAdapterList += mAdapter2
                    mAdapterList += mAdapter3
                    mRecyclerViewList += containerView!!
                            .findViewById<RecyclerView>(R.id.rv_level_1)
                    mRecyclerViewList += containerView!!
                            .findViewById<RecyclerView>(R.id.rv_level_2)
                    mRecyclerViewList += containerView!!
                            .findViewById<RecyclerView>(R.id.rv_level_3)
                }
            }
            // Columns are filled before listeners attach. Each listener captures its column index
            // as level.
            reset()
            for (level in 0 until mAdapterList.size) {
                mAdapterList[level].setOnItemClickListener(
                        object : BaseQuickAdapter.OnItemClickListener {
                            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                                val item = adapter.getItem(position) as SimpleTagDto
                                // Clicking a row that is already selected leaves the selection
                                // unchanged. If that row has no children, it still reports and
                                // dismisses.
                                if (!item.isSelected) {
                                    // Clears isSelectedAllChild on every item of the previous
                                    // column, so the all marker survives only where this click
                                    // sets it again.
                                    if (level > 0) {
                                        val adapter = mAdapterList[level - 1]
                                        for (p in 0..adapter.data.size) {
                                            adapter.getItem(p)?.isSelectedAllChild = false
                                        }
                                    }
                                    // id -1 marks the synthetic "all" entry
                                    if (item.id == -1L && level == 0) {
                                        // In the first column the all entry itself is stored.
                                        // reset then finds no children under it and empties the
                                        // next column.
                                        mSelectedTag[level] = item
                                    } else if (item.id == -1L) {
                                        // An all entry in a later column flags the parent slot as
                                        // covering all of its children. This column's own slot is
                                        // left empty.
                                        mSelectedTag[level - 1]?.isSelectedAllChild = true
                                        mSelectedTag[level] = null
                                    } else {
                                        mSelectedTag[level] = item
                                    }
                                    // Example with three columns: a click at index 0 nulls slots 1
                                    // and 2, so reset refills the deeper columns from the new
                                    // parent.
                                    for (index in level + 1 until mSelectedTag.size) {
                                        mSelectedTag[index] = null
                                    }
                                    reset()
                                }
                                // Reaching a leaf ends the pick. If B in the middle column has no
                                // children, the callback receives [A, B, null].
                                if (item.childTags.isNullOrEmpty()) {
                                    postSelectedFun(mSelectedTag)
                                    dismiss()
                                }
                            }
                        }
                )
            }
        }
    }

    /**
     * Rebuilds each active column from left to right, so every column reads a parent slot that is
     * already settled. It needs show to have filled both lists with mLevel entries.
     */
    internal fun reset() {

        for (level in 0 until mLevel) {
            val adapter = mAdapterList[level]
            val itemList = mRecyclerViewList[level]
            if (level == 0) {
                var isSelected: Boolean
                // A top tag that was selected but no longer matches slot 0 has its descendants'
                // flags cleared. This stops old picks in its subtree from highlighting later.
                for (item in mTags) {
                    if (item.isSelected) {
                        if (item.id != mSelectedTag[level]?.id ||
                                item.name != mSelectedTag[level]?.name
                        ) {
                            cleanSelect(item)
                            item.isSelectedAllChild = false
                        }
                    }
                    if (item.id == mSelectedTag[level]?.id &&
                            item.name == mSelectedTag[level]?.name
                    ) {
                        isSelected = true
                    } else {
                        isSelected = false
                    }
                    item.isSelected = isSelected
                }
                adapter.replaceData(mTags)
                // The first column's all entry is flagged when allSelected says so. When
                // allSelected is null, it is flagged when no top tag is selected.
                if (hasAll) {
                    val all = SimpleTagDto(
                        -1,
                        allText,
                        isSelectedAllChild = allSelected ?: (mTags.firstOrNull { it.isSelected } == null)
                    )
                    adapter.addData(0, all)
                }
            } else {
                val selectedTag = mSelectedTag[level - 1]
                // A column with no chosen parent, or whose parent has no children, is emptied.
                if (selectedTag == null ||
                        selectedTag.childTags.isNullOrEmpty()
                ) {
                    adapter.replaceData(emptyList())
                    // The second column stays visible even when empty. The third hides only when
                    // its grandparent slot is also empty or childless. Example: with three columns
                    // and nothing picked, column 1 is empty but visible and column 2 is gone.
                    // After picking a top tag with children, column 2 reappears, still empty.
                    if (level > 1) {
                        val parent = mSelectedTag[level - 2]
                        val isGone = parent == null ||
                                parent.childTags.isNullOrEmpty()
                        if (isGone) {
                            itemList.visibility = View.GONE
                        } else {
                            itemList.visibility = View.VISIBLE
                        }
                    } else {
                        itemList.visibility = View.VISIBLE
                    }
                    continue
                } else {
                    itemList.visibility = View.VISIBLE
                }
                // A child is marked selected only if it matches this column's slot, so a child
                // picked under an earlier parent loses its mark once that slot is nulled.
                selectedTag.childTags!!.forEach {
                    it.isSelected = it.id == mSelectedTag[level]?.id && it.name == mSelectedTag[level]?.name
                }
                adapter.replaceData(selectedTag.childTags!!)
                if (hasAll) {
                    // The label is 全部 followed by the parent's name. Its flag mirrors the parent's
                    // isSelectedAllChild, which is set when this entry was clicked.
                    val all = SimpleTagDto(
                        -1,
                        "全部${selectedTag.name}",
                        isSelectedAllChild = selectedTag.isSelectedAllChild
                    )
                    adapter.addData(0, all)
                }
            }
        }
    }

    /**
     * Walks all descendants depth-first. A null child list ends the recursion.
     */
    private fun cleanSelect(tag: SimpleTagDto) {
        if (tag.childTags == null) return
        tag.childTags?.forEach {
            it.isSelected = false
            it.isSelectedAllChild = false
            cleanSelect(it)
        }
    }


    /**
     * Depth is 1 plus the depth of the deepest child list; tags whose children are null or empty
     * add nothing. Example: for A→B→C, getLevel([C]) is 1, getLevel([B]) is 2 and getLevel([A]) is
     * 3. An empty list gives 1.
     */
    private fun getLevel(tags: List<SimpleTagDto>): Int {
        var level = 1

        tags.forEach {
            if (it.childTags == null) {
                return@forEach
            }
            var childLevel = 1
            if (it.childTags.isNullOrEmpty()) {
            } else {
                childLevel += getLevel(it.childTags!!)
            }
            if (childLevel > level) {
                level = childLevel
            }
        }
        return level
    }
}
