/*
 * Holds the filter choices for a coach-team query and fetches the matching teams. Init builds the
 * type, year and quarter tag lists and picks the starting selections. getTeam sends the selected
 * ids to the API and posts the result states to teamLiveData.
 */
package com.raldeto.ufs.ui.coach.team

import androidx.lifecycle.MutableLiveData

import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.ui.SimpleTagDto
import com.raldeto.ufs.widget.add

class CoachTeamViewModel : BaseViewModel() {
    val teamLiveData = MutableLiveData<HttpState<List<CoachTeamDto>>>()
    val typeTags = mutableListOf<SimpleTagDto>()
    val yearTags = mutableListOf<SimpleTagDto>()
    val quarterTags = mutableListOf<SimpleTagDto>()
    var selectedType: SimpleTagDto
    lateinit var selectedYear: SimpleTagDto
    var selectedQuarter: SimpleTagDto

    init {
        typeTags.add(
            SimpleTagDto(
                2,
                "业务单元"
            ).apply { selectedType = this })
        typeTags.add(SimpleTagDto(0, "大区", isSelected = true))
        typeTags.add(SimpleTagDto(1, "分区"))
        val currentYear = TimeUtils.yearNow
        // There is one tag per year from 2018 through the current year, with the year itself as
        // the id. For example, in 2021 there are four tags, and only the 2021 tag is selected and
        // stored in selectedYear.
        for (year in 2018..currentYear) {
            val dto = SimpleTagDto(year.toLong(), "${year}年", isSelected = currentYear == year)
            if (dto.isSelected) selectedYear = dto
            yearTags.add(dto)
        }
        // -1 stands for the whole year
        quarterTags.add(SimpleTagDto(-1, "全年", isSelected = true).apply {
            selectedQuarter = this
        })
        quarterTags.add(SimpleTagDto(1, "第一季度"))
        quarterTags.add(SimpleTagDto(2, "第二季度"))
        quarterTags.add(SimpleTagDto(3, "第三季度"))
        quarterTags.add(SimpleTagDto(4, "第四季度"))
    }

    fun getTeam() {
        // The whole-year quarter (-1) is sent as null, so only quarters 1 to 4 go out as a number.
        // The subscription joins mDisposable.
        HttpApp.api.getCoachTeam(
            selectedType.id,
            selectedYear.id,
            if (selectedQuarter.id == -1L) null else selectedQuarter.id
        ).compose(HttpTransformer(teamLiveData))
            .subscribe().add(mDisposable)
    }
}
