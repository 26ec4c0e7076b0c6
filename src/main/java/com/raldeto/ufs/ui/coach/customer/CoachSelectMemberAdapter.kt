/*
 * Shows one member per row: the name, an HTML score with a small grey average-score caption
 * beneath it, and five count fields shown as they are.
 */
package com.raldeto.ufs.ui.coach.customer

import android.text.Html

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R

class CoachSelectMemberAdapter : BaseQuickAdapter<MemberDto, BaseViewHolder>(R.layout.item_coach_select_member, ArrayList()) {

    override fun convert(helper: BaseViewHolder, item: MemberDto) {
        helper.setText(R.id.tv_member_name, item.players)
        helper.setText(R.id.tv_score, Html.fromHtml("${item.score}<br><font color = '#999999'><small>平均分</small></font>"))
        helper.setText(R.id.tv_num_1, item.salesDecline)
        helper.setText(R.id.tv_num_2, item.salesGrowth)
        helper.setText(R.id.tv_num_3, item.products)
        helper.setText(R.id.tv_num_4, item.newCustomer)
        helper.setText(R.id.tv_num_5, item.normal)
    }

}
