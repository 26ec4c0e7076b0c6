/*
 * Binds each GapData to a list row that draws a horizontal 0..10 scale with LinearLayout weights.
 * A gap bar spans from lowValue to highValue and is labeled with its width, and a second pair of
 * weights places a marker at myValue. Touches on the row's touch area are forwarded to the
 * adapter's context when that context implements AbilityTouchEvent.
 */
package com.raldeto.ufs.ui.ability.detail

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.lib.utils.CalculateUtils
import com.raldeto.ufs.ui.ability.GapData

class AbilityScoreDisparityAdapter(layoutResId: Int, data: MutableList<GapData>) :
    BaseQuickAdapter<GapData, BaseViewHolder>(layoutResId, data) {

    /**
     * Convenience constructor that fixes the row layout so callers pass only the data.
     */
    constructor(data: MutableList<GapData>) : this(
        R.layout.ability_activity_score_disparity_item,
        data
    )

    /**
     * Called once for each row binding, so all layout params and the touch listener are set again
     * whenever a recycled row is rebound.
     */
    override fun convert(helper: BaseViewHolder, item: GapData) {
        val viewTouch = helper.getView<View>(R.id.view_touch)
        val tvAbilityName = helper.getView<TextView>(R.id.tv_ability_name)
        val viewWeight1 = helper.getView<View>(R.id.view_weight1)
        val tvWeight = helper.getView<TextView>(R.id.tv_weight)
        val viewWeight2 = helper.getView<View>(R.id.view_weight2)
        val viewCircleWeight1 = helper.getView<View>(R.id.view_circle_weight1)
        val viewCircleweight2 = helper.getView<View>(R.id.view_circle_weight2)

        if (tvAbilityName != null) {
            tvAbilityName.text = item.skillName
        }

        var gapStartValue = 0.0f
        // A null or empty string is read as 0; any other string is parsed with toFloat.
        val start = item.lowValue?.let {
            if (it != "") {
                it.toFloat()
            } else {
                0.0f
            }
        } ?: 0.0f
        val end = item.highValue?.let {
            if (it != "") {
                it.toFloat()
            } else {
                0.0f
            }
        } ?: 0.0f
        val center = item.myValue?.let {
            if (it != "") {
                it.toFloat()
            } else {
                0.0f
            }
        } ?: 0.0f
        var gapEndValue = 0.0f
        // Scores are on a 0..10 scale; an inverted or out-of-range gap is drawn empty
        if (end < start) {
            gapStartValue = 0.0f
            gapEndValue = 0.0f
        } else if (end > 10 || start > 10) {
            gapStartValue = 0f
            gapEndValue = 0f
        } else {
            gapStartValue = start
            gapEndValue = end
        }
        // The three weights add up to 10. For example, low "3" and high "7" give weights 3, 4 and
        // 3, so the bar fills the middle 40% and is labeled with the formatted 4.0.
        viewWeight1.layoutParams = LinearLayout.LayoutParams(
            0, 1,
            gapStartValue
        )
        var value = gapEndValue - gapStartValue
        tvWeight.layoutParams = LinearLayout.LayoutParams(
            tvWeight.layoutParams.width, tvWeight.layoutParams.height,
            value
        )
        tvWeight.text = CalculateUtils.format(value.toString())
        viewWeight2.layoutParams = LinearLayout.LayoutParams(
            0, 1,
            10 - gapEndValue
        )

        // The marker's position comes from two weights that add up to 10. For example, myValue "6"
        // gives 6 and 4, which puts the split at 60% of the row width.
        viewCircleWeight1.layoutParams = LinearLayout.LayoutParams(
            0, 1,
            center
        )
        viewCircleweight2.layoutParams = LinearLayout.LayoutParams(
            0, 1,
            10 - center
        )

        // The listener returns false, so the event is not consumed and still reaches other
        // handlers. The context is checked on every event.
        viewTouch.setOnTouchListener { _, event ->
            if (mContext is AbilityTouchEvent) (mContext as AbilityTouchEvent).touchListener(event)
            false
        }
    }

}
