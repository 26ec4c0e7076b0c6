/*
 * Binds each check-in record into the shared score-detail row, hiding the detail text and using
 * its own time view, so the score line shows either a streak message or a plain login label.
 */
package com.raldeto.ufs.ui.user.rank

import android.view.View
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.lib.utils.Tools

class MyLoginListAdapter(
    @LayoutRes layoutResId: Int,
    data: List<LoginDaysDto>?
) : BaseQuickAdapter<LoginDaysDto, BaseViewHolder>(layoutResId, data) {

    constructor(data: List<LoginDaysDto>?) : this(R.layout.activity_my_score_detail_item, data)

    override fun convert(helper: BaseViewHolder?, item: LoginDaysDto?) {
        val tvScore = helper?.getView<TextView>(R.id.tv_item_score)
        val tvTime = helper?.getView<TextView>(R.id.tv_item_new_time)
        val tvDetail = helper?.getView<TextView>(R.id.tv_item_detail)
        tvDetail?.visibility = View.GONE

        // Gray is set again on every bind before the branch, so a recycled row never keeps a color
        // from an earlier item.
        tvScore?.setTextColor(ContextCompat.getColor(mContext, R.color.color_FF666666))
        // A streak above one, such as contine 3, builds the streak sentence and passes it with the
        // count text "3" and an orange color to Tools.matchSearchText. A count of 1 or a null item
        // gets the plain label.
        if (item!= null && item.contine!! > 1){
            val contineStr = "连续第${item?.contine}天登录"
            val color = ContextCompat.getColor(mContext, R.color.color_FFFF7733)
            tvScore?.text = Tools.matchSearchText(color, contineStr, "${item?.contine}")
        }else {
            tvScore?.text = "登录"
        }
        tvTime?.text = item?.checkinAt?.let { TimeUtils.format(it, "yyyy-MM-dd") }
    }

}
