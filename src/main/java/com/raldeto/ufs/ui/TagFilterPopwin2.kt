/*
 * Shows a full-width popup that lays out tag groups as a grid: each SimpleTagDto2 becomes a title
 * row followed by its child tags, all in one flat adapter list. Tapping a tag makes it the only
 * selected tag in its group. Reset restores the null-tag defaults and reports two nulls, while OK
 * reports the first and last selected tags through postSelectedFun. Callers build the popup, then
 * call show with an anchor view.
 */
package com.raldeto.ufs.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow

import androidx.core.content.ContextCompat
import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.raldeto.ufs.R
import com.raldeto.ufs.lib.tools.DisplayUtil

import kotlinx.android.extensions.LayoutContainer

class TagFilterPopwin2(val context: Context,
						tags: List<SimpleTagDto2>,
						val postSelectedFun: ((Array<SimpleTagDto2?>) -> Unit)) : PopupWindow(), LayoutContainer {
	/**
	 * Inflated lazily on first access, which happens in init when it is set as the content view.
	 */
	override val containerView: View by lazy { LayoutInflater.from(context).inflate(R.layout.layout_tag_filter_2, null, false) }

	private val mAdapter1: BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> = object : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(mutableListOf<MultiItemEntity>()) {
		init {
			addItemType(0, R.layout.item_tag_filter_2_title)
			addItemType(1, R.layout.item_tag_filter_2_tag)
		}

		override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
			// View types 0 and 1 match the getItemType values of FilterTitleDto and FilterItemDto.
			when (helper.itemViewType) {
				0 -> {
					// 一级标签
					if (item is FilterTitleDto) {
						helper.setText(R.id.tv_tag_title, item.name)
					}
				}
				1 -> {
					// 子标签
					if (item is FilterItemDto) {
						helper.setText(R.id.tv_tag, item.name)
						helper.itemView.isSelected = item.isSelected
					}
				}
			}
		}
	}

	data class FilterTitleDto(val name: String) : AbstractExpandableItem<FilterItemDto>(), MultiItemEntity {
		override fun getItemType(): Int = 0

		override fun getLevel(): Int = 0
	}

	data class FilterItemDto(val tag: String?, val name: String, var isSelected: Boolean = false) : MultiItemEntity {
		override fun getItemType(): Int = 1
	}

	init {
		contentView = containerView
		height = ViewGroup.LayoutParams.WRAP_CONTENT
		width = ViewGroup.LayoutParams.MATCH_PARENT
		isOutsideTouchable = false

		mAdapter1.setSpanSizeLookup(object : BaseQuickAdapter.SpanSizeLookup {
			// Titles get span size 4 and tags get span size 1, so a title covers four tag cells.
			override fun getSpanSize(gridLayoutManager: GridLayoutManager, i: Int): Int = if (mAdapter1.getItemViewType(i) == 0) 4 else 1
		})

		containerView.findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter1

		// 填充数据
		val dataSet = mutableListOf<MultiItemEntity>()
		tags.forEach {
			val filterTitleDto = FilterTitleDto(it.name)
			// Child tags with a null tag start out selected, and a group without children gets an
			// empty list.
			filterTitleDto.subItems = it.childTags?.map { it1 -> FilterItemDto(it1.tag, it1.name, it1.tag == null)} ?: mutableListOf()
			dataSet.add(filterTitleDto)
		}
		mAdapter1.replaceData(dataSet)

		// Expanding puts each group's tags after its title in the adapter data. The click, reset
		// and OK handlers search that flat list, so without this step they would find no tags.
		mAdapter1.expandAll()// 默认全部展开

		mAdapter1.setOnItemClickListener { adapter, view, position ->
			val item = adapter.getItem(position)
			if (item is FilterItemDto) {
				adapter.data.forEach {
					// Finds the group that holds the tapped item by identity, then selects only
					// that item in the group, so tapping A2 clears A1.
					if (it is FilterTitleDto && it.subItems.any { it1 -> it1 === item }) {
						it.subItems.forEach {
							it.isSelected = it === item
						}
						return@forEach
					}
				}
			}
			adapter.notifyDataSetChanged()
		}

		containerView.findViewById<Button>(R.id.btn_reset).setOnClickListener {
			// 重置选中项
			mAdapter1.data.forEach {
				if (it is FilterTitleDto) {
					it.subItems.forEach {
						// Returns each group to its starting state, where the null-tag items are
						// selected.
						it.isSelected = it.tag == null
					}
				}
			}
			mAdapter1.notifyDataSetChanged()
			postSelectedFun(arrayOfNulls(2))
			dismiss()
		}
		containerView.findViewById<Button>(R.id.btn_ok).setOnClickListener {
			val dto1 = arrayOfNulls<SimpleTagDto2>(2)
			// 查找第一个和最后一个选中项
			val chosenDto = mAdapter1.data.find { it is FilterItemDto && it.isSelected } as? FilterItemDto
			val chosenDto2 = mAdapter1.data.findLast { it is FilterItemDto && it.isSelected } as? FilterItemDto
			// A selected default item has a null tag, so its slot stays null.
			if (chosenDto?.tag != null) dto1[0] = SimpleTagDto2(chosenDto.tag, chosenDto.name)
			if (chosenDto2?.tag != null) dto1[1] = SimpleTagDto2(chosenDto2.tag, chosenDto2.name)
			postSelectedFun(dto1)
			dismiss()
		}
	}

	fun show(anchor: View, isShowTop: Boolean = false) {
		if (isShowTop) {
			// 显示在上方
			setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_popwin_shadow_top))
			// The negative offset lifts the popup above the anchor by the anchor's height plus a
			// fixed dp amount.
			val yoff = -anchor.height - DisplayUtil.dip2px(context, 265f)
			PopupWindowCompat.showAsDropDown(this, anchor, 0, yoff, 0)
		} else {
			// 显示在下方
			setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_popwin_shadow_bottom))
			PopupWindowCompat.showAsDropDown(this, anchor, 0, 0, 0)
		}
	}
}
