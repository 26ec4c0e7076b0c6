/*
 * Reuses the search-history row layout for results, showing the same fixed text on every row
 * whatever the item, and hiding the delete icon.
 */
package com.raldeto.ufs.ui.search.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.ui.search.dto.SearchHistoryDto

class SearchResultAdapter(
        layoutResId: Int,
        data: List<SearchHistoryDto>?)
    : BaseQuickAdapter<SearchHistoryDto, BaseViewHolder>(layoutResId, data) {

    constructor(data: List<SearchHistoryDto>?) : this(R.layout.search_history_item, data)

    override fun convert(helper: BaseViewHolder?, item: SearchHistoryDto?) {
        helper?.setText(R.id.tv_history, "搜索结果  啦啦啦啦啦")
        // The layout is shared with the history list, so the delete icon has to be hidden here.
        helper?.getView<ImageView>(R.id.iv_delete)?.visibility = View.GONE
    }
}
