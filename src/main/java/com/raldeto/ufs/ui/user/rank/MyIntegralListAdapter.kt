/*
 * Binds each points record into a shared score-detail row, showing the signed point change, the
 * creation date as yyyy-MM-dd and the detail text.
 */
package com.raldeto.ufs.ui.user.rank

import android.widget.TextView

import androidx.annotation.LayoutRes

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.lib.utils.TimeUtils

class MyIntegralListAdapter(
    @LayoutRes layoutResId: Int,
    data: List<IntegralDto>?
) : BaseQuickAdapter<IntegralDto, BaseViewHolder>(layoutResId, data) {

    /**
     * Uses the shared score-detail row layout, which the login and study-length adapters also use.
     */
    constructor(data: List<IntegralDto>?) : this(R.layout.activity_my_score_detail_item, data)

    override fun convert(helper: BaseViewHolder?, item: IntegralDto?) {
        val tvScore = helper?.getView<TextView>(R.id.tv_item_score)
        val tvTime = helper?.getView<TextView>(R.id.tv_item_time)
        val tvDetail = helper?.getView<TextView>(R.id.tv_item_detail)

        // Only positive points gain a plus sign, so 5 shows "+5" while 0 and -3 show as they are.
        if (item!!.point!! > 0){
            tvScore?.text = "+${item.point}"
        }else{
            tvScore?.text = "${item.point}"
        }
        tvTime?.text = item?.createdAt?.let { TimeUtils.format(it, "yyyy-MM-dd") }
        tvDetail?.text = item?.detail
    }

}
