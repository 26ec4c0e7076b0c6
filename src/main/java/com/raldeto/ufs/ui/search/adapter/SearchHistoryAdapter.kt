/*
 * Binds search-history rows, showing each entry's search text and registering taps on the text and
 * on the delete icon.
 */
package com.raldeto.ufs.ui.search.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.ui.search.dto.SearchHistoryDto

class SearchHistoryAdapter(
        layoutResId: Int,
        data: List<SearchHistoryDto>?)
    : BaseQuickAdapter<SearchHistoryDto, BaseViewHolder>(layoutResId, data) {

    constructor(data: List<SearchHistoryDto>?) : this(R.layout.search_history_item, data)

    override fun convert(helper: BaseViewHolder?, item: SearchHistoryDto?) {
        helper?.setText(R.id.tv_history, item?.searchText)
        // Child clicks go to the adapter's item-child click listener, which can tell the text from
        // the delete icon by view id.
        helper?.addOnClickListener(R.id.tv_history)
        helper?.addOnClickListener(R.id.iv_delete)
    }
}
