/*
 * Shows a coach team's plan-completion figures for one area, year and quarter. A caller opens this
 * screen through start, which packs the choice into intent extras. The lazy view-model factory
 * reads those extras back by the same keys and builds a CoachTeamProgressViewModel. onCreate fills
 * the header from the view model, draws the progress section once with zeros, asks the view model
 * to fetch, and redraws the section when its live data reports success. fillData maps each field
 * of CoachProgressDto onto a count label, a progress bar and a percent label.
 */
package com.raldeto.ufs.ui.coach.team

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.lib.utils.Tools
import com.raldeto.ufs.ui.SimpleTagDto
import com.raldeto.ufs.ui.coach.CoachProgressDto
import kotlinx.android.synthetic.main.activity_coach_team_progress.*

class CoachTeamProgressActivity : BaseActivity() {

    companion object {
        /**
         * The extra keys written here must match the ones read in the factory below; a mismatched
         * key would leave that value missing when the view model is built.
         */
        fun start(
            context: Context, areaTagDto: SimpleTagDto, divisionName: String,
            regionName: String, subRegionName: String, yearTagDto: SimpleTagDto,
            quarterTagDto: SimpleTagDto
        ) {
            val starter = Intent(context, CoachTeamProgressActivity::class.java)
            starter.putExtra("AreaTagDto", areaTagDto)
            starter.putExtra("DivisionName", divisionName)
            starter.putExtra("RegionName", regionName)
            starter.putExtra("SubRegionName", subRegionName)
            starter.putExtra("YearTagDto", yearTagDto)
            starter.putExtra("QuarterTagDto", quarterTagDto)
            context.startActivity(starter)
        }
    }
    // Built on first access, which is the observe call in onCreate. The factory ignores modelClass
    // and always returns a CoachTeamProgressViewModel, so it only suits that class.
    // ViewModelProviders calls it only when no instance is already kept for this activity, so
    // after a rotation the extras are not read again.
    private val mViewModel by lazy {
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val areaTagDto = intent.getParcelableExtra<SimpleTagDto>("AreaTagDto")
                val divisionName = intent.getStringExtra("DivisionName")
                val regionName = intent.getStringExtra("RegionName")
                val subRegionName = intent.getStringExtra("SubRegionName")
                val yearTagDto = intent.getParcelableExtra<SimpleTagDto>("YearTagDto")
                val quarterTagDto = intent.getParcelableExtra<SimpleTagDto>("QuarterTagDto")
                @Suppress("UNCHECKED_CAST")
                return CoachTeamProgressViewModel(
                    areaTagDto, divisionName, regionName, subRegionName, yearTagDto, quarterTagDto
                ) as T
            }
        }).get(CoachTeamProgressViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coach_team_progress)

        // The observer is registered before getTeamProgress is called, so the response reaches it.
        // Every state is passed to checkState first. Only SUCCESS with a non-null payload redraws
        // the figures, so any other state leaves the last drawn values in place.
        mViewModel.teamProgressLiveData.observe(this, Observer {
            checkState(it)

            if (it.state == HttpStateEnum.SUCCESS) {
                it.t?.let { coachProgressDto ->
                    fillData(coachProgressDto)
                }
            }
        })

        // Area id 0 is titled as a major region, 1 as a district, and any other id as a business
        // unit.
        tv_area_title.text = when (mViewModel.areaTagDto.id) {
            0L -> "大区"
            1L -> "分区"
            else -> "业务单元"
        }
        // The content shows as many name levels as the title implies. For id 1 with division "A",
        // region "B" and sub-region "C" it reads "A-B-C", while any id other than 0 or 1 shows
        // only "A".
        tv_area_content.text = when (mViewModel.areaTagDto.id) {
            0L -> mViewModel.divisionName + "-" + mViewModel.regionName
            1L -> mViewModel.divisionName + "-" + mViewModel.regionName + "-" +
                    mViewModel.subRegionName
            else -> mViewModel.divisionName
        }
        // Year and quarter names are joined with no separator between them.
        val yearInfo = mViewModel.yearTagDto.name + mViewModel.quarterTagDto.name
        tv_year.text = yearInfo
        // Draws the section with zero counts before the request returns, so titles and rows are
        // filled while the data loads.
        fillData()

        mViewModel.getTeamProgress()
    }

    // With a null argument every count falls back to 0, every bar to 0, and each percent label
    // gets a null proportion. Quarter id -1 selects the annual wording. Any other quarter puts its
    // name in front, so a quarter named "Q2" gives "Q2计划完成率".
    private fun fillData(coachProgressDto: CoachProgressDto? = null) {
        tv_title_all.text = if (mViewModel.quarterTagDto.id == -1L) "年度计划完成率"
        else mViewModel.quarterTagDto.name + "计划完成率"
        tv_times_all.text = if (mViewModel.quarterTagDto.id == -1L)
            "年度需完成总次数：" + (coachProgressDto?.totalNum ?: 0) + '次'
        else mViewModel.quarterTagDto.name + "需完成总次数：" +
                (coachProgressDto?.totalNum ?: 0) + '次'
        // Bars take the proportion truncated toward zero, so 87.9 shows as 87, while the label
        // gets the untruncated value through Tools.addPercent.
        progress_bar_all.progress = coachProgressDto?.totalProportion?.toInt() ?: 0
        tv_progress_all.text = Tools.addPercent(coachProgressDto?.totalProportion)

        // Each row from here on follows the same pattern, "finished/required", with a missing
        // count printed as 0. For example, 3 of 10 gives "3/10" and no data gives "0/0".
        tv_coach_times.text = String.format("%d/%d",
            coachProgressDto?.tutorshipFinishNum ?: 0, coachProgressDto?.tutorshipNum ?: 0)
        progress_bar_coach.progress = coachProgressDto?.tutorshipProportion?.toInt() ?: 0
        tv_progress_coach.text = Tools.addPercent(coachProgressDto?.tutorshipProportion)

        tv_coach_times_online.text = String.format("%d/%d",
            coachProgressDto?.totalTutorshipOnlineFinishNum ?: 0,
            coachProgressDto?.totalTutorshipOnlineNum ?: 0)
        progress_bar_coach_online.progress = coachProgressDto?.tutorshipOnlineProportion?.toInt() ?: 0
        tv_progress_coach_online.text = Tools.addPercent(
            coachProgressDto?.tutorshipOnlineProportion)

        // The mentor rows are fed from the Scrum fields, offline here and online in the next row.
        tv_mentor_times.text = String.format("%d/%d",
            coachProgressDto?.totalScrumOfflineFinishNum ?: 0,
            coachProgressDto?.totalScrumOfflineNum ?: 0)
        progress_bar_mentor.progress = coachProgressDto?.tutorScrumOfflineProportion?.toInt() ?: 0
        tv_progress_mentor.text = Tools.addPercent(
            coachProgressDto?.tutorScrumOfflineProportion)

        tv_mentor_times_online.text = String.format("%d/%d",
            coachProgressDto?.totalScrumOnlineFinishNum ?: 0,
            coachProgressDto?.totalScrumOnlineNum ?: 0)
        progress_bar_mentor_online.progress = coachProgressDto?.tutorScrumOnlineProportion?.toInt() ?: 0
        tv_progress_mentor_online.text = Tools.addPercent(
            coachProgressDto?.tutorScrumOnlineProportion)

        // The dialogue rows are fed from the Conversation fields, offline here and online in the
        // next row.
        tv_dialogue_times.text = String.format("%d/%d",
            coachProgressDto?.totalConversationOfflineFinishNum ?: 0,
            coachProgressDto?.totalConversationOfflineNum ?: 0)
        progress_bar_dialogue.progress = coachProgressDto?.tutorConversationOfflineProportion?.toInt() ?: 0
        tv_progress_dialogue.text = Tools.addPercent(
            coachProgressDto?.tutorConversationOfflineProportion)

        tv_dialogue_times_online.text = String.format("%d/%d",
            coachProgressDto?.totalConversationOnlineFinishNum ?: 0,
            coachProgressDto?.totalConversationOnlineNum ?: 0)
        progress_bar_dialogue_online.progress = coachProgressDto?.tutorConversationOnlineProportion?.toInt() ?: 0
        tv_progress_dialogue_online.text = Tools.addPercent(
            coachProgressDto?.tutorConversationOnlineProportion)

        // The advanced and super rows each pair a finish count with a total, and the super row has
        // a separate online variant after it.
        tv_high_coach_times.text = String.format("%d/%d",
            coachProgressDto?.advancedTutorshipFinishNum ?: 0,
            coachProgressDto?.advancedTutorshipNum ?: 0)
        progress_bar_high_coach.progress = coachProgressDto?.advancedTutorshipProportion?.toInt() ?: 0
        tv_progress_high_coach.text = Tools.addPercent(
            coachProgressDto?.advancedTutorshipProportion)

        tv_super_coach_times.text = String.format("%d/%d",
            coachProgressDto?.superTutorshipFinishNum ?: 0,
            coachProgressDto?.superTutorshipNum ?: 0)
        progress_bar_super_coach.progress = coachProgressDto?.superTutorshipProportion?.toInt() ?: 0
        tv_progress_super_coach.text = Tools.addPercent(
            coachProgressDto?.superTutorshipProportion)

        tv_super_coach_times_online.text = String.format("%d/%d",
            coachProgressDto?.superTutorshipOnlineFinishNum ?: 0,
            coachProgressDto?.superTutorshipOnlineNum ?: 0)
        progress_bar_super_coach_online.progress = coachProgressDto?.superTutorshipOnlineProportion?.toInt() ?: 0
        tv_progress_super_coach_online.text = Tools.addPercent(
            coachProgressDto?.superTutorshipOnlineProportion)

        // The inspect row uses the examine fields.
        tv_inspect_times.text = String.format("%d/%d",
            coachProgressDto?.examineFinishNum ?: 0, coachProgressDto?.examineNum ?: 0)
        progress_bar_inspect.progress = coachProgressDto?.examineProportion?.toInt() ?: 0
        tv_progress_inspect.text = Tools.addPercent(coachProgressDto?.examineProportion)

        // The dsr row reads the tutorshipDrs fields, so the view ids and the field names spell the
        // letters differently.
        tv_dsr_times.text = String.format("%d/%d",
            coachProgressDto?.tutorshipDrsFinishNum ?: 0, coachProgressDto?.tutorshipDrsNum ?: 0)
        progress_bar_dsr.progress = coachProgressDto?.tutorshipDrsProportion?.toInt() ?: 0
        tv_progress_dsr.text = Tools.addPercent(coachProgressDto?.tutorshipDrsProportion)
    }
}
