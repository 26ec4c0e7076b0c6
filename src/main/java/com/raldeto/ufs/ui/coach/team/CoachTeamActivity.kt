/*
 * Lists team rows with a rank, a region label and a percentage bar, filtered by area type, year
 * and quarter. Each of the three filter popups writes its chosen tag into the shared view model,
 * updates its label and calls getTeam again. The view model's teamLiveData then delivers the rows
 * that replace the list. Tapping a row opens a progress screen for that team, and the activity's
 * dismiss closes whichever popup is open.
 */
package com.raldeto.ufs.ui.coach.team

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.lib.tools.DisplayUtil
import com.raldeto.ufs.ui.TagFilterPopwin
import com.raldeto.ufs.widget.OnTouchDismissInterface

import kotlinx.android.synthetic.main.activity_coach_team.*

class CoachTeamActivity : BaseActivity(), OnTouchDismissInterface {
    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, CoachTeamActivity::class.java))
        }
    }

    // Holds the selected tags and tag lists that the adapter, the popups and the click handler all
    // read, so all of them use one set of selections.
    internal val mViewModel: CoachTeamViewModel by lazy {
        ViewModelProviders.of(this).get(CoachTeamViewModel::class.java)
    }

    private val mAdapter by lazy {
        object : BaseQuickAdapter<CoachTeamDto, BaseViewHolder>(R.layout.item_coach_team, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: CoachTeamDto) {
                helper.setText(R.id.tv_index, Html.fromHtml("<big>${item.number}</big>th"))
                // The label's depth follows selectedType.id: 0 gives division-region, 1 adds the
                // sub-region, and any other id shows the division alone; for id 1 with "A", "B"
                // and "C" the label is "A-B-C".
                helper.setText(R.id.tv_regional, when {
                    mViewModel.selectedType.id == 0L -> "${item.divisionName}-${item.regionName}"
                    mViewModel.selectedType.id == 1L -> "${item.divisionName}-${item.regionName}-${item.subRegionName}"
                    else -> item.divisionName
                })
                helper.setText(R.id.tv_percent, "${item.proportion}%")
                // The progress bar takes an Int, so proportion is converted with toInt, while the
                // text above shows the value unchanged.
                helper.setProgress(R.id.progress, item.proportion.toInt())
            }
        }.apply {
            setOnItemClickListener { adapter, view, position ->
                val team = adapter.data[position] as CoachTeamDto
                // The names passed match the label's depth: region is sent unless the id is 2,
                // sub-region only when the id is 1, and empty strings take their place otherwise.
                CoachTeamProgressActivity.start(this@CoachTeamActivity, mViewModel.selectedType, team.divisionName, if(mViewModel.selectedType.id !=2L)team.regionName else "", if(mViewModel.selectedType.id ==1L)team.subRegionName else "", mViewModel.selectedYear, mViewModel.selectedQuarter,)
            }
            // This layout is shown in place of the list whenever the adapter has no rows.
            setEmptyView(LayoutInflater.from(this@CoachTeamActivity).inflate(R.layout.layout_empty, null))
        }
    }

    // The popup is built on first tap and preselects the current type. Only the first picked tag
    // is used; an empty pick or a null first entry changes nothing and triggers no reload.
    private val mTypeTagPopwin by lazy {
        TagFilterPopwin(this) {
            if (it.isNotEmpty()) {
                it[0]?.let {
                    mViewModel.selectedType = it
                    tv_area.text = mViewModel.selectedType.name
                    mViewModel.getTeam()
                }
            }
        }.apply {
            setData(mViewModel.typeTags, arrayOf(mViewModel.selectedType))
        }
    }

    // Same pattern as the type popup, applied to the year selection.
    private val mYearPopwin by lazy {
        TagFilterPopwin(this) {
            if (it.isNotEmpty()) {
                it[0]?.let {
                    mViewModel.selectedYear = it
                    tv_year.text = mViewModel.selectedYear.name
                    mViewModel.getTeam()
                }
            }
        }.apply {
            setData(mViewModel.yearTags, arrayOf(mViewModel.selectedYear))
        }
    }
    // Same pattern again, applied to the quarter selection.
    private val mQuarterPopwin by lazy {
        TagFilterPopwin(this) {
            if (it.isNotEmpty()) {
                it[0]?.let {
                    mViewModel.selectedQuarter = it
                    tv_quarter.text = mViewModel.selectedQuarter.name
                    mViewModel.getTeam()
                }
            }
        }.apply {
            setData(mViewModel.quarterTags, arrayOf(mViewModel.selectedQuarter))
        }
    }

    // One dp converted to pixels, worked out once and reused for every item offset.
    private val dp1 by lazy { DisplayUtil.dip2px(this, 1f) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_coach_team)

        // checkState sees every state first, but rows are replaced only on SUCCESS with a non-null
        // list. Any other result leaves the previous rows on screen.
        mViewModel.teamLiveData.observe(this, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS) {
                it.t?.let {
                    mAdapter.replaceData(it)
                }
            }
        })

        // Each label starts from the view model's current selection, so the labels agree with the
        // data getTeam loads.
        tv_area.text = mViewModel.selectedType.name
        fl_area.setOnClickListener {
            mTypeTagPopwin.show(it)
        }

        tv_year.text = mViewModel.selectedYear.name
        fl_year.setOnClickListener {
            mYearPopwin.show(it)
        }

        tv_quarter.text = mViewModel.selectedQuarter.name
        fl_quarter.setOnClickListener {
            mQuarterPopwin.show(it)
        }

        recycler_view.adapter = mAdapter
        recycler_view.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)

                // For a view with no adapter position this returns -1, which falls through to the
                // plain 1dp gap.
                val position = parent.getChildAdapterPosition(view)

                val adapter = parent.adapter as BaseQuickAdapter<*, *>
                // The user's own team, shown first, is set apart by a larger bottom gap
                if (position == 0 && adapter.data.size > 0) {
                    val progress = adapter.data[position] as CoachTeamDto

                    if (progress.own) {
                        // Every row gets a 1dp top gap. An own team in first place also gets an
                        // 8dp bottom gap, so with dp1 = 3 px that is 24 px.
                        outRect.set(0, dp1, 0,8*dp1)
                    } else {
                        outRect.set(0, dp1, 0,0)
                    }
                } else {
                    outRect.set(0, dp1, 0,0)
                }
            }
        })
        // The first load uses the default selections; later loads come only from the popups.
        mViewModel.getTeam()
    }

    // Closes at most one popup per call, checking type, then year, then quarter. It returns true
    // when one was closed and false when none was showing.
    override fun dismiss(): Boolean {
        if (mTypeTagPopwin.isShowing) {
            mTypeTagPopwin.dismiss()
            return true
        } else if (mYearPopwin.isShowing) {
            mYearPopwin.dismiss()
            return true
        } else if (mQuarterPopwin.isShowing) {
            mQuarterPopwin.dismiss()
            return true
        } else {
            return false
        }
    }
}
