/*
 * Binds one merged skill item into a card. The title comes from the pie data, each detail entry
 * becomes an inflated row in ll_grad, and those entries' rounded values feed the round chart. Card
 * width depends on how many items the adapter holds: a single card fills its parent, while several
 * cards leave room for the next card to show. Rows are rebuilt on every bind, because recycled
 * holders still contain the rows from their last item.
 */
package com.raldeto.ufs.ui.ability.detail

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.lib.tools.DisplayUtil
import com.raldeto.ufs.lib.utils.CalculateUtils
import com.raldeto.ufs.lib.widget.AbilityRoundView

/**
 * One constructor takes a caller-chosen layout; the other uses the default detail item layout.
 */
class AbilityDetailsAdapter : BaseQuickAdapter<AbilityCenterDetailDto, BaseViewHolder> {


    constructor(
        layoutResId: Int,
        data: MutableList<AbilityCenterDetailDto>?
    ) : super(layoutResId, data)

    constructor(data: MutableList<AbilityCenterDetailDto>?) : this(
        R.layout.layout_ability_rank_item_detail,
        data
    )


    override fun convert(helper: BaseViewHolder?, item: AbilityCenterDetailDto?) {
        val avgData = item?.avgData
        val pieData = item?.pieData
        helper?.getView<TextView>(R.id.tv_title)?.text = pieData?.skillName
        val root = helper?.getView<ConstraintLayout>(R.id.root)
        val llGrad = helper?.getView<LinearLayout>(R.id.ll_grad)
        val layoutParams = root?.layoutParams
        // With more than one item, the width is screen width minus 50 dp as converted by
        // DisplayUtil.dip2px; e.g. if that gives 150 px, a 1080 px screen yields 930 px.
        if (itemCount > 1) {
            layoutParams?.width =
                DisplayUtil.getScreenWidthPx(mContext) - DisplayUtil.dip2px(
                    mContext,
                    50
                )
        } else {
            layoutParams?.width = ConstraintLayout.LayoutParams.MATCH_PARENT
        }
        val list = mutableListOf<Float>()
        if (pieData != null) {
            val detail = pieData.detail
            if (detail != null) {
                // Removes rows left by an earlier bind of this holder before the new rows are
                // added.
                if (llGrad?.childCount != null && llGrad.childCount > 0) {
                    llGrad.removeAllViews()
                }
                for ((p, objects) in detail.withIndex()) {
                    var inflate = LayoutInflater.from(this.mContext)
                        .inflate(R.layout.layout_ability_rank_item_detail_grad, null)
                    inflate.findViewById<TextView>(R.id.tv_name).setText(objects.name + ":")
                    var inflateTvTitle = inflate.findViewById<TextView>(R.id.tv_title_grad)
                    inflateTvTitle.setText(objects.value?.let { CalculateUtils.round(it) }.toString() + "%")
                    // Colour follows row order, not value: the first row is green, the second red,
                    // and every later row blue.
                    when (p) {
                        0 -> {
                            inflateTvTitle.setTextColor(
                                ContextCompat.getColor(
                                    mContext,
                                    R.color.color_FF2FD09C
                                )
                            )//绿
                        }
                        1 -> {
                            inflateTvTitle.setTextColor(
                                ContextCompat.getColor(
                                    mContext,
                                    R.color.color_FFF594B5
                                )
                            )//红
                        }
                        else -> {
                            inflateTvTitle.setTextColor(
                                ContextCompat.getColor(
                                    mContext,
                                    R.color.color_FF55C3F4
                                )
                            )//蓝
                        }
                    }
                    inflate.findViewById<TextView>(R.id.tv_center).setText(objects.content)
                    llGrad?.addView(inflate)
                    // The chart value is the entry value passed through CalculateUtils.round with
                    // 1, and it is added in row order, so chart values line up with the rows.
                    list.add(CalculateUtils.round(objects.value!!, 1))
                }
            }
        }
        // When there is no pie data or no detail list, the chart receives an empty list.
        helper?.getView<AbilityRoundView>(R.id.round_view)?.setCircleData(list)
    }
}
