/*
 * Binds each GapData row of a skill list to a layout that shows the gap between the row's high and
 * low values, as text and as a progress bar, along with the raw values and their sources. The
 * secondary constructor fixes the layout, records whether the list is the user's own, and sets the
 * bar scale from the first row's gap. convert then uses that scale and flag for every row it
 * binds.
 */
package com.raldeto.ufs.ui.ability.detail

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.ui.ability.GapData

class AbilityCenterScoreAdapter(
        layoutResId: Int,
        data: MutableList<GapData>

) : BaseQuickAdapter<GapData, BaseViewHolder>(layoutResId, data) {
    /**
     * Bar scale in hundredths of a point; it stays 100 when the list is empty.
     */
    var max =100
    private var isMine = false
    /**
     * The scale is computed once here, before any row is bound, so rows added later do not change
     * it.
     */
    constructor(data: MutableList<GapData>, isMine:Boolean): this(R.layout.ability_activity_center_detail_rank_item,data) {
        this.isMine = isMine
        if(data.isNotEmpty()){
            // Example: a first row with high "3.5" and low "1.5" gives (3.5 - 1.5) × 100 = 200. A
            // missing value counts as 0, and a non-numeric string makes toFloat throw.
            max = ((data[0].highValue?.toFloat()?:0f) - (data[0].lowValue?.toFloat()?:0f)).times(100).toInt()

        }
    }
    override fun convert(helper: BaseViewHolder, item: GapData) {
        helper.getView<TextView>(R.id.tv_ability_name)?.setText(item.skillName)
        val lowNumber = item.lowValue?.toFloat()?:0f
        val highNumber = item.highValue?.toFloat()?:0f
        helper.getView<TextView>(R.id.tv_ability_number)?.text = (highNumber-lowNumber).toString()
        helper.getView<ProgressBar>(R.id.progress_ability_line).apply {
            max = this@AbilityCenterScoreAdapter.max
            // Progress uses the same hundredths scale as max. With max 200, a gap of 1.0 sets
            // progress 100, which is half the bar. A gap larger than the first row's exceeds max,
            // and ProgressBar clamps it to a full bar.
            progress = (highNumber-lowNumber).times(100).toInt()
        }

        helper.getView<TextView>(R.id.tv_ability_number_low)?.setText(item.lowValue)
        helper.getView<TextView>(R.id.tv_ability_number_superior)?.setText(item.lowValue)
        helper.getView<TextView>(R.id.tv_ability_name_superior)?.setText(item.lowFrom)
        helper.getView<TextView>(R.id.tv_ability_number_height)?.setText(item.highValue)
        helper.getView<TextView>(R.id.tv_ability_number_subordinate)?.setText(item.highValue)
        helper.getView<TextView>(R.id.tv_ability_name_subordinate)?.setText(item.highFrom)
        helper.getView<ConstraintLayout>(R.id.constraint_layout)?.let {
            // The source-name block is hidden for the user's own list and shown otherwise. Both
            // branches are set because recycled holders keep their last visibility.
            if ( isMine ){
                it.visibility = View.GONE
            }else{
                it.visibility = View.VISIBLE
            }
        }
    }
}
