/*
 * Shows one customer per row: the name, a fold indicator, an HTML info block and a check icon. The
 * fold state is kept on the CustomerDto itself as isUnfold, so each bind reapplies it and a click
 * flips and animates it. Whether a row is checked comes from the getCheckStatus callback the
 * caller passes in, while taps on the check icon go through the adapter's child-click listener.
 */
package com.raldeto.ufs.ui.coach.customer

import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.TransitionManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.lib.tools.DisplayUtil

class CoachSelectCustomerAdapter(val getCheckStatus: (item: CustomerDto) -> Boolean) : BaseQuickAdapter<CustomerDto, BaseViewHolder>(R.layout.item_coach_select_customer, ArrayList()) {

    /**
     * This is the height of a folded info block, 1 dp converted to pixels once on first use.
     */
    private val dp1 by lazy { DisplayUtil.dip2px(mContext, 1f) }

    override fun convert(helper: BaseViewHolder, item: CustomerDto) {
        helper.setText(R.id.tv_customer, item.clientName)
        helper.setImageResource(R.id.iv_indicator, if (item.isUnfold) R.drawable.icon_lay_up_1 else R.drawable.icon_lay_down_1)
        // The header lines and field values are built into one HTML string, and each SKU line is
        // added after the sales header; a null skuList adds no lines.
        var infoStr = "日期：${item.visitDate}" +
                "<br><font color = '#666666'><big>基础信息（满分10分）</big></font>" +
                "<br>图层客户名称（满分4分）：${item.clientName}" +
                "<br>地址(满分4分)：${item.address}" +
                "<br>联系人（满分1分）：${item.linkman}" +
                "<br>联系方式(满分1分)：${item.contact}" +
                "<br><font color = '#666666'><big>销售信息（满分15分）</big></font>"
        item.skuList?.forEach {
            infoStr += "<br>$it"
        }
        helper.setText(R.id.tv_info, Html.fromHtml(infoStr))
        // Toggles the folded state of the info block with an animated height change
        val clickListener = View.OnClickListener {
            item.isUnfold = !item.isUnfold
            helper.setImageResource(R.id.iv_indicator, if (item.isUnfold) R.drawable.icon_lay_up_1 else R.drawable.icon_lay_down_1)
            // The transition has to begin before the height changes so that the change animates.
            // The cast only works if the item layout's root is a ConstraintLayout.
            TransitionManager.beginDelayedTransition(helper.itemView as ConstraintLayout)
            val cl = helper.getView<ViewGroup>(R.id.cl_info)
            val layoutParams = cl.layoutParams
            // -2 is WRAP_CONTENT, so an unfolded block takes its content height and a folded one
            // shrinks to dp1.
            layoutParams.height = if (item.isUnfold) -2 else dp1
            cl.layoutParams = layoutParams
        }
        // The indicator and the customer name share the same toggle.
        helper.getView<View>(R.id.iv_indicator).setOnClickListener(clickListener)
        helper.getView<View>(R.id.tv_customer).setOnClickListener(clickListener)
        // The height is set again on every bind, because a recycled view still carries the
        // previous row's layout params.
        helper.getView<ViewGroup>(R.id.cl_info).apply {
            val layoutParams = layoutParams
            layoutParams.height = if (item.isUnfold) -2 else dp1
            setLayoutParams(layoutParams)
        }
        helper.addOnClickListener(R.id.iv_checked)
        helper.getView<ImageView>(R.id.iv_checked).isSelected = getCheckStatus(item)
    }

}
