/*
 * Binds each PieData to one grid cell: the skill title, up to three name and percent label pairs,
 * and a list of rounded values passed to AbilityRoundView for drawing. A single pass over the
 * item's detail list fills both the labels and the value list.
 */
package com.raldeto.ufs.ui.ability.detail

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.lib.utils.CalculateUtils
import com.raldeto.ufs.lib.widget.AbilityRoundView
import com.raldeto.ufs.ui.ability.PieData

/**
 *能力项明细
 */
class AbilityCenterDetailAdapter : BaseQuickAdapter<PieData, BaseViewHolder> {


    constructor(layoutResId: Int, data: MutableList<PieData>) : super(layoutResId, data)
    /**
     * Uses the detail item layout by default; the activity builds the adapter through this
     * constructor.
     */
    constructor(data: MutableList<PieData>) : this(R.layout.ability_activity_center_detail_detail_item, data)

    override fun convert(helper: BaseViewHolder?, item: PieData?) {
        val skillNameTv = helper?.getView<TextView>(R.id.tv_title_name)
        val roundView = helper?.getView<AbilityRoundView>(R.id.ability_circle_view)
        val tvFirst = helper?.getView<TextView>(R.id.tv_first)
        val tvFirstNum = helper?.getView<TextView>(R.id.tv_first_num)
        val tvSecond = helper?.getView<TextView>(R.id.tv_second)
        val tvSecondNum = helper?.getView<TextView>(R.id.tv_second_num)
        val tvThird = helper?.getView<TextView>(R.id.tv_third)
        val tvThirdNum = helper?.getView<TextView>(R.id.tv_third_num)

        skillNameTv?.text = item?.skillName
        val skillDataList = item?.detail
        val radius = ArrayList<Float>()
        // Cells are recycled, so all six labels are cleared first; otherwise an item with fewer
        // than three entries would keep the previous item's text.
        tvFirst?.text = null
        tvFirstNum?.text = null
        tvSecond?.text = null
        tvSecondNum?.text = null
        tvThird?.text = null
        tvThirdNum?.text = null
        skillDataList?.forEachIndexed { index, skillData ->

            if (index == 0) {
                tvFirst?.text = skillData.name
                // Only the first three entries fill the fixed label slots.
                tvFirstNum?.text = "${skillData.value?.let { CalculateUtils.round(it) }}%"
            }
            if (index == 1) {
                tvSecond?.text = skillData.name
                tvSecondNum?.text = "${skillData.value?.let { CalculateUtils.round(it) }}%"
            }
            if (index == 2) {
                tvThird?.text = skillData.name
                tvThirdNum?.text = "${skillData.value?.let { CalculateUtils.round(it) }}%"
            }

            // Every entry, including those after the third, adds one radius in list order; an
            // entry without a value adds 0.
            radius.add(skillData.value?.let { CalculateUtils.round(it, 1) } ?: 0f)

        }

        // Gets one value per detail entry in list order; when detail is null or empty, an empty
        // list is passed.
        roundView?.setCircleData(radius)


    }

}
