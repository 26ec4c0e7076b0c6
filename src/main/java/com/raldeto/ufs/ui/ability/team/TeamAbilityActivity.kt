/*
 * Shows a team-ability radar chart filtered by area, position and category. Each filter button
 * calls the view model's getSelInfo, and the popup for that filter opens whenever its LiveData
 * emits. Choosing an item in a popup stores the selection on the view model and relabels the
 * button. checkSelect then requests team data only if at least one filter has a real item, and the
 * result is drawn into the chart.
 */
package com.raldeto.ufs.ui.ability.team

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.ui.TagFilterPopwin
import com.raldeto.ufs.widget.OnTouchDismissInterface

import kotlinx.android.synthetic.main.activity_team_ability_detail.*

class TeamAbilityActivity : BaseActivity(), OnTouchDismissInterface {
    val mViewModel: TeamAbilityViewModel by lazy {
        ViewModelProviders.of(this).get(TeamAbilityViewModel::class.java)
    }

    // Created on first use. The callback takes the last element of the chosen path as the
    // effective choice, so an empty list would throw here. A null last item or an id of -1
    // restores the placeholder label.
    private val areaPopwin: TagFilterPopwin by lazy {
        TagFilterPopwin(this, true, "请选择") {
            mViewModel.selectedArea = it
            val item = it[it.size - 1]
            tv_area.text =
                if (item != null && item.id != -1L) {
                    item.name
                } else {
                    "区域"
                }
            checkSelect()
        }
    }

    private val positionPopwin: TagFilterPopwin by lazy {
        TagFilterPopwin(this, true, "请选择") {
            mViewModel.selectedPosition = it
            val item = it[it.size - 1]
            tv_position.text =
                if (item != null && item.id != -1L) {
                    item.name
                } else {
                    "职位"
                }
            // When the chosen position's id is 2, the category list is requested next instead of
            // refreshing the chart. The chart is then refreshed once a category is picked.
            if (it[it.size - 1]?.id == 2L) {
                mViewModel.getSelInfo(3)
            } else {
                checkSelect()
            }
        }
    }

    private val categoryPopwin: TagFilterPopwin by lazy {
        TagFilterPopwin(this, true, "请选择") {
            mViewModel.selectedCategory = it
            val item = it[it.size - 1]
            tv_category.text =
                if (item != null && item.id != -1L) {
                    item.name
                } else {
                    "渠道"
                }
            checkSelect()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_ability_detail)
        // Area, position and category results each fill their popup with the current selection
        // preselected, then show it anchored under its button.
        mViewModel.selInfoLiveData.observe(this, Observer {
            checkState(it)
        })
        mViewModel.areasLiveData.observe(this, Observer {
            areaPopwin.setData(it, mViewModel.selectedArea)
            areaPopwin.show(btn_area)
        })
        mViewModel.positionsLiveData.observe(this, Observer {
            positionPopwin.setData(it, mViewModel.selectedPosition)
            positionPopwin.show(btn_position)
        })
        mViewModel.categoriesLiveData.observe(this, Observer {
            categoryPopwin.setData(it, mViewModel.selectedCategory)
            categoryPopwin.show(btn_category)
        })
        // The hint is hidden only on success. The chart receives the payload's teamData, which may
        // be null.
        mViewModel.teamDataLiveData.observe(this, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS) {
                tv_hint_filter.visibility = View.GONE
                radar_chart_view.setTeamData(it.t?.teamData)
            }
        })
        btn_area.setOnClickListener {
            mViewModel.getSelInfo(1)
        }
        btn_position.setOnClickListener {
            mViewModel.getSelInfo(2)
        }
        btn_category.setOnClickListener {
            mViewModel.getSelInfo(3)
        }
    }

    fun checkSelect() {
        // The elvis binds tighter than the comparison, so a null last item counts as id 0. For
        // example, an id of -1 or 0 is not selected, while 5 is.
        val selectedArea =
            mViewModel.selectedArea != null && mViewModel.selectedArea!![mViewModel.selectedArea!!.size - 1]?.id ?: 0 > 0
        val selectedPosition = mViewModel.selectedPosition != null && mViewModel.selectedPosition!![mViewModel.selectedPosition!!.size - 1]?.id ?: 0 > 0
        val selectedCategory = mViewModel.selectedCategory != null && mViewModel.selectedCategory!![mViewModel.selectedCategory!!.size - 1]?.id ?: 0 > 0
        // If nothing is selected, the chart is made INVISIBLE rather than GONE, so it keeps its
        // layout space, and its data is cleared.
        if (selectedArea || selectedPosition || selectedCategory) {
            tv_hint_filter.visibility = View.GONE
            radar_chart_view.visibility = View.VISIBLE
            mViewModel.getTeamData()
        } else {
            tv_hint_filter.visibility = View.VISIBLE
            radar_chart_view.visibility = View.INVISIBLE
            radar_chart_view.setTeamData(null)
        }
    }


    // Closes only the first open popup, checked in the order area, position, category. It returns
    // true if one was closed. Reading isShowing creates any popup that has not been built yet.
    override fun dismiss(): Boolean {
        return if (areaPopwin.isShowing) {
            areaPopwin.dismiss()
            true
        } else if (positionPopwin.isShowing) {
            positionPopwin.dismiss()
            true
        } else if (categoryPopwin.isShowing) {
            categoryPopwin.dismiss()
            true
        } else {
            false
        }
    }

    companion object {
        /**
         * A null context makes the start call a no-op.
         */
        fun start(context: Context?) {
            val intent = Intent(context, TeamAbilityActivity::class.java)
            context?.startActivity(intent)
        }
    }
}
