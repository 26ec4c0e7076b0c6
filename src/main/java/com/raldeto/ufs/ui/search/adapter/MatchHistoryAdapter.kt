/*
 * Binds search-history suggestions as single text rows. When a keyword has been set, each row's
 * text goes with the keyword and a highlight color to Tools.matchSearchText, and that result is
 * shown; otherwise the plain search text is shown.
 */
package com.raldeto.ufs.ui.search.adapter

import android.text.TextUtils
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.lib.utils.Tools
import com.raldeto.ufs.ui.search.dto.SearchHistoryDto

class MatchHistoryAdapter(
        layoutResId: Int,
        data: List<SearchHistoryDto>?)
    : BaseQuickAdapter<SearchHistoryDto, BaseViewHolder>(layoutResId, data) {

    constructor(data: List<SearchHistoryDto>?) : this(R.layout.match_history_item, data)

    private var keyWord: String = ""

    override fun convert(helper: BaseViewHolder?, item: SearchHistoryDto?) {
        val textView = helper?.getView<TextView>(R.id.tv_match_history)
        if (TextUtils.isEmpty(keyWord)) {
            textView?.text = item?.searchText
        } else {
            textView?.text = item?.searchText?.run {
                Tools.matchSearchText(ContextCompat.getColor(mContext, R.color.color_FFFF7733), this, keyWord)
            }
        }
    }

    /**
     * Only stores the keyword, so rows already on screen keep their old text until they are bound
     * again.
     */
    fun setKeyWord(keyWord: String) {
        this.keyWord = keyWord
    }
}
