/*
 * Shows one skill's gap between its high and low values on its own page, using the same view ids
 * as the list adapter. newInstance packs the position, the GapData and the bar scale into
 * arguments. onCreate unpacks them, onCreateView inflates the layout, and onViewCreated fills it
 * in. The source-name comparison block is always hidden here.
 */
package com.raldeto.ufs.ui.ability.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.raldeto.ufs.R
import com.raldeto.ufs.ui.ability.GapData

/**
 * Bundle keys shared by newInstance and onCreate; both must use the same strings.
 */
private const val ARG_PARAM1 = "Position"
private const val ARG_PARAM2 = "CenterDetail"
private const val ARG_PARAM3 = "Max"

class AbilityDetailScoreFragment : Fragment() {
    private var position: Int? = null
    private var centerDetail: GapData? = null
    /**
     * Bar scale in whole points. It keeps 1 only when no arguments are set, while a Bundle without
     * the Max key makes getFloat return 0.
     */
    private var max = 1f
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            position = it.getInt(ARG_PARAM1)
            centerDetail = it.getParcelable(ARG_PARAM2)
            max = it.getFloat(ARG_PARAM3)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.layout_ability_score_item, container, false)
    }

    /**
     * Filling the views must wait until this point because initData calls requireView, which
     * throws until onCreateView has returned a view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
    }

    private fun initData() {
        requireView().findViewById<TextView>(R.id.tv_ability_title_name).text =
                centerDetail?.skillName
        // Missing values count as 0, and a non-numeric string makes toFloat throw.
        val lowNumber = centerDetail?.lowValue?.toFloat() ?: 0f
        val highNumber = centerDetail?.highValue?.toFloat() ?: 0f
        requireView().findViewById<TextView>(R.id.tv_ability_number)?.text = (highNumber-lowNumber).toString()
        // The scale is converted to hundredths to match progress. For example, max 2.0 gives 200,
        // so a gap of 1.0 (progress 100) fills half the bar.
        requireView().findViewById<ProgressBar>(R.id.progress_ability_line).max = (max*100).toInt()
        requireView().findViewById<ProgressBar>(R.id.progress_ability_line).apply {
            progress = (highNumber-lowNumber).times(100).toInt()
        }
        requireView().findViewById<TextView>(R.id.tv_ability_number_low)?.text =
                centerDetail?.lowValue
        requireView().findViewById<TextView>(R.id.tv_ability_number_superior)?.text =
                centerDetail?.lowValue
        requireView().findViewById<TextView>(R.id.tv_ability_name_superior)?.text =
                centerDetail?.lowFrom
        requireView().findViewById<TextView>(R.id.tv_ability_number_height)?.text =
                centerDetail?.highValue
        requireView().findViewById<TextView>(R.id.tv_ability_number_subordinate)?.text =
                centerDetail?.highValue
        requireView().findViewById<TextView>(R.id.tv_ability_name_subordinate)?.text =
                centerDetail?.highFrom
        // There is no isMine flag here, unlike in the adapter, so the source-name block is always
        // hidden.
        requireView().findViewById<ConstraintLayout>(R.id.constraint_layout).visibility = View.GONE
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment AbilityDetailScoreFragment.
         */
       @JvmStatic
        fun newInstance(position: Int = 0, centerDetail: GapData, max: Float) =
                AbilityDetailScoreFragment().apply {
                    arguments = Bundle().apply {
                        putInt(ARG_PARAM1, position)
                        putParcelable(ARG_PARAM2, centerDetail)
                        putFloat(ARG_PARAM3, max)
                    }
                }
    }

}
