/*
 * Shows the detail page for one ability, built from an AbilityCenterDetailDto passed in the
 * fragment arguments. newInstance packs the DTO and a position into a Bundle, and onCreate unpacks
 * them. The layout is inflated in onCreateView. After the view exists, initData fills it in this
 * order: the title from the pie data, one colored row per pie detail item, the round view's
 * values, and then comparison chart cards for avgData and userData. Each section whose data is
 * null is skipped.
 */
package com.raldeto.ufs.ui.ability.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseFragment
import com.raldeto.ufs.lib.utils.CalculateUtils
import com.raldeto.ufs.lib.widget.AbilityRoundView
import com.raldeto.ufs.lib.widget.emoji.CustomChartView

/**
 * Bundle keys that newInstance writes and onCreate reads; both sides must use the same constants.
 */
private const val ARG_PARAM1 = "Position"
private const val ARG_PARAM2 = "CenterDetail"

class AbilityDetailsFragment : BaseFragment() {
    /**
     * Stays null unless the arguments carry it; getInt yields 0 when the key is absent.
     */
    private var position: Int? = null
    /**
     * When this is null, every section in initData is skipped and the round view receives an empty
     * list.
     */
    private var centerDetail: AbilityCenterDetailDto? = null


    /**
     * With no arguments, both fields keep their null defaults.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            position = it.getInt(ARG_PARAM1)
            centerDetail = it.getParcelable(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val linearLayout = inflater.inflate(R.layout.layout_ability_rank_item_detail, container, false)
        return linearLayout
    }

    /**
     * initData runs here rather than in onCreateView because it calls requireView, which throws
     * until onCreateView has returned a view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
    }

    /**
     * Reads the three optional parts of centerDetail and renders each one independently, so one
     * null part does not block the others.
     */
    private fun initData() {
        val avgData = centerDetail?.avgData
        val pieData = centerDetail?.pieData
        val userData = centerDetail?.userData
        val abilityName = requireView().findViewById<TextView>(R.id.tv_ability_title_name)
        abilityName.text = pieData?.skillName

        // Collects one value per pie detail row for the round view; it stays empty when pieData or
        // its detail list is null.
        val list: ArrayList<Float> = ArrayList()
        pieData?.run {
            detail?.let { pieDataDetails ->
                requireView().findViewById<LinearLayout>(R.id.linear_layout)?.let {
                    // Clears views left in this container by an earlier call on the same view so
                    // rows are not duplicated; this runs only when pieData and its detail list are
                    // both present.
                    if (requireView().findViewById<LinearLayout>(R.id.linear_layout).childCount > 0) {
                        requireView().findViewById<LinearLayout>(R.id.linear_layout).removeAllViews()
                    }
                }
                // The index decides the percentage color below, so the row order in the DTO sets
                // which rows are highlighted.
                for ((index, item) in pieDataDetails.withIndex()) {
                    val view =
                        LayoutInflater.from(requireContext())
                            .inflate(R.layout.layout_ability_rank_item_detail_grad, null)

                    val tvName: TextView = view.findViewById(R.id.tv_name)
                    tvName.text = "${item.name}: "
                    val tvTitleGrade: TextView = view.findViewById(R.id.tv_title_grad)
                    // Shows the rounded value followed by a percent sign.
                    tvTitleGrade.text = "${item.value?.let { CalculateUtils.round(it) }}%"
                    // The first row gets one color, the second row another, and every later row
                    // shares a third color.
                    when (index) {
                        0 -> {
                            tvTitleGrade.setTextColor(
                                ContextCompat.getColor(requireContext(), R.color.color_FF2FD09C)
                            )
                        }
                        1 -> {
                            tvTitleGrade.setTextColor(
                                ContextCompat.getColor(requireContext(), R.color.color_FFF594B5)
                            )
                        }
                        else -> {
                            tvTitleGrade.setTextColor(
                                ContextCompat.getColor(requireContext(), R.color.color_FF55C3F4)
                            )
                        }
                    }
                    val tvDetail: TextView = view.findViewById(R.id.tv_detail)
                    tvDetail.text = item.content

                    // Rows are appended in list order, so they appear top to bottom as they occur
                    // in the detail list.
                    requireView().findViewById<LinearLayout>(R.id.linear_layout)
                        .addView(view)
                    // Values are appended in the same order as the rows, rounded to one decimal,
                    // so round-view entry i matches row i; a row without a value adds 0.
                    list.add(item.value?.let { CalculateUtils.round(it, 1) } ?: 0f)
                }
            }
        }
        // Runs even when pieData is null, in which case the round view is given an empty list.
        requireView().findViewById<AbilityRoundView>(R.id.ability_round_view)
            .setCircleData(list)

        // The average-comparison card always shows all four label and value text views, but the
        // chart receives only the non-empty values. For example, user "7.5", area "", subregion
        // "6" and avg null give the chart [7.5, 6.0], so bars no longer line up with fixed
        // positions.
        avgData?.run {
            val ability_constrast =
                LayoutInflater.from(requireContext())
                    .inflate(R.layout.layout_ability_rank_item_detail_chart, null)
            val tv_title: TextView = ability_constrast.findViewById(R.id.tv_name)
            val tv_area: TextView = ability_constrast.findViewById(R.id.tv_area)
            val tv_remote: TextView = ability_constrast.findViewById(R.id.tv_remote)
            val tv_subregion: TextView = ability_constrast.findViewById(R.id.tv_subregion)
            val tv_avg: TextView = ability_constrast.findViewById(R.id.tv_avg)
            val chartView: CustomChartView = ability_constrast.findViewById(R.id.chart_view)
            val tv_user_value: TextView = ability_constrast.findViewById(R.id.tv_user_value)
            val tv_area_value: TextView = ability_constrast.findViewById(R.id.tv_area_value)
            val tv_subregion_value: TextView =
                ability_constrast.findViewById(R.id.tv_subregion_value)
            val tv_avg_value: TextView = ability_constrast.findViewById(R.id.tv_avg_value)

            tv_title.text = "能力对比"
            tv_user_value.text = "个人能力"
            tv_area_value.text = "区域均值"
            tv_subregion_value.text = "大区均值"
            tv_avg_value.text = "全国均值"
            // The text views are reused by position: tv_area holds the user's value, tv_remote
            // holds the area value, tv_subregion holds the subregion value and tv_avg holds the
            // overall average.
            tv_area.text = userValue
            tv_remote.text = areaValue
            tv_subregion.text = subregionValue
            tv_avg.text = avgValue

            val data = ArrayList<Float>()
            if (userValue != null && userValue != "") {
                data.add(userValue!!.toFloat())
            }
            if (areaValue != null && areaValue != "") {
                data.add(areaValue!!.toFloat())
            }
            if (subregionValue != null && subregionValue != "") {
                data.add(subregionValue!!.toFloat())
            }
            if (avgValue != null && avgValue != "") {
                data.add(avgValue!!.toFloat())
            }
            chartView.setColumnChartData(data)
            // Added to the same container as the pie rows, after them, so this card appears below
            // the last row.
            requireView().findViewById<LinearLayout>(R.id.linear_layout).addView(ability_constrast)
        }
        // Uses the same chart layout to compare the user's value with the superior, peer and
        // subordinate values, filtering empty values for the chart in the same way as the card
        // above.
        userData?.run {
            val ability_constrast =
                LayoutInflater.from(requireContext())
                    .inflate(R.layout.layout_ability_rank_item_detail_chart, null)
            val tv_title: TextView = ability_constrast.findViewById(R.id.tv_name)
            val tv_area: TextView = ability_constrast.findViewById(R.id.tv_area)
            val tv_remote: TextView = ability_constrast.findViewById(R.id.tv_remote)
            val tv_subregion: TextView = ability_constrast.findViewById(R.id.tv_subregion)
            val tv_avg: TextView = ability_constrast.findViewById(R.id.tv_avg)
            val chartView: CustomChartView = ability_constrast.findViewById(R.id.chart_view)
            val tv_user_value: TextView = ability_constrast.findViewById(R.id.tv_user_value)
            val tv_area_value: TextView = ability_constrast.findViewById(R.id.tv_area_value)
            val tv_subregion_value: TextView =
                ability_constrast.findViewById(R.id.tv_subregion_value)
            val tv_avg_value: TextView = ability_constrast.findViewById(R.id.tv_avg_value)

            tv_title.text = "胜任力横向对比"
            tv_user_value.text = "个人"
            tv_area_value.text = "上级"
            tv_subregion_value.text = "同级"
            tv_avg_value.text = "下属"
            tv_area.text = userValue
            tv_remote.text = superiorValue
            tv_subregion.text = peerValue
            tv_avg.text = subordinateValue

            val data = ArrayList<Float>()
            if (userValue != null && userValue != "") {
                data.add(userValue!!.toFloat())
            }
            if (superiorValue != null && superiorValue != "") {
                data.add(superiorValue!!.toFloat())
            }
            if (peerValue != null && peerValue != "") {
                data.add(peerValue!!.toFloat())
            }
            if (subordinateValue != null && subordinateValue != "") {
                data.add(subordinateValue!!.toFloat())
            }
            chartView.setColumnChartData(data)
            // Placed in a second container, linear_layout2, which initData never clears.
            requireView().findViewById<LinearLayout>(R.id.linear_layout2).addView(ability_constrast)
        }
    }

    /**
     * newInstance is the way to supply the Bundle the fragment reads; position defaults to 0, and
     * putParcelable requires the DTO to be Parcelable.
     */
    companion object {
        @JvmStatic
        fun newInstance(position: Int = 0, centerDetail: AbilityCenterDetailDto) =
            AbilityDetailsFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, position)
                    putParcelable(ARG_PARAM2, centerDetail)
                }
            }
        /**
         * Derived from the class name, so it is null only for a class with no simple name.
         */
        val TAG: String? = AbilityDetailsFragment::class.simpleName
    }
}
