/*
 * Holds year, quarter and month filter tags for one user's coaching progress and loads the
 * progress that matches the active filter into progressLiveData. currentFilter chooses which
 * selections the request reads. The year selection is kept three times, once for each filter, so
 * each tab can hold its own year. The init block sets every lateinit selection, as long as the
 * current date falls inside the tag ranges.
 */
package com.raldeto.ufs.ui.coach.progress

import androidx.lifecycle.MutableLiveData

import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.ui.SimpleTagDto
import com.raldeto.ufs.ui.coach.CoachProgressDto
import com.raldeto.ufs.ui.community.questionanswer.UserInfoDto
import com.raldeto.ufs.widget.add

import io.reactivex.Single

class CoachUserProgressViewModel(val userInfoDto: UserInfoDto) : BaseViewModel() {
    val progressLiveData = MutableLiveData<HttpState<CoachProgressDto>>()

    val yearTags: MutableList<SimpleTagDto> = mutableListOf()
    val quarterTags: MutableList<SimpleTagDto> = mutableListOf()
    val monthTags: MutableList<SimpleTagDto> = mutableListOf()

    lateinit var selectedYear: SimpleTagDto
    lateinit var selectedQuarterYear: SimpleTagDto

    lateinit var selectedMonthYear: SimpleTagDto

    lateinit var selectedQuarter: SimpleTagDto
    lateinit var selectedMonth: SimpleTagDto

    /**
     * Holds one of the three companion constants. Any other value is handled the same as
     * YEAR_FILTER in getUserProgress.
     */
    var currentFilter: Int = YEAR_FILTER
    companion object {
        const val YEAR_FILTER = 0       //年
        const val QUARTER_FILTER = 1    //季度
        const val MONTH_FILTER = 2  //月
    }

    init {
        val currentYear = TimeUtils.yearNow
        // The same current-year tag object is assigned to all three year selections at first. They
        // only differ once the screen replaces one of them.
        for (i in 2018..currentYear) {
            val tag = SimpleTagDto(i.toLong(), i.toString() + "年", isSelected = currentYear == i)
            if (tag.isSelected) {
                selectedYear = tag
                selectedQuarterYear = tag
                selectedMonthYear = tag
            }
            yearTags.add(tag)
        }

        for (i in 1..4) {
            var name = ""
            when (i) {
                1 -> name = "第一季度"
                2 -> name = "第二季度"
                3 -> name = "第三季度"
                4 -> name = "第四季度"
            }
            // Each quarter tag's id is its number from 1 to 4. The tag matching
            // TimeUtils.quarterNow becomes selectedQuarter.
            val tag = SimpleTagDto(i.toLong(), name, isSelected = TimeUtils.quarterNow == i)
            if (tag.isSelected) {
                selectedQuarter = tag
            }
            quarterTags.add(tag)
        }

        val currentMonth = TimeUtils.monthNow
        for (i in 1..12) {
            val tag = SimpleTagDto(i.toLong(), i.toString() + "月", isSelected = currentMonth == i)
            if (tag.isSelected) {
                selectedMonth = tag
            }
            monthTags.add(tag)
        }
    }

    fun getUserProgress() {
        // currentFilter is read when this method is called, and flatMap then picks the endpoint.
        // For example, with QUARTER_FILTER, a quarter year of 2023 and quarter 2, the call becomes
        // getCoachUserProgressWithYearOrQuarter(userId, 2023, 2). The year filter calls the same
        // endpoint without a quarter.
        Single.just(currentFilter)
                .flatMap { f ->
                    return@flatMap if (f == QUARTER_FILTER) {
                        HttpApp.api.getCoachUserProgressWithYearOrQuarter(userInfoDto.userId, selectedQuarterYear.id, selectedQuarter.id)
                    } else if (f == MONTH_FILTER) {
                        HttpApp.api.getCoachUserProgressWithMonth(userInfoDto.userId, selectedMonthYear.id, selectedMonth.id)
                    } else {
                        HttpApp.api.getCoachUserProgressWithYearOrQuarter(userInfoDto.userId, selectedYear.id)
                    }
                }
                .compose(HttpTransformer(progressLiveData))
                .subscribe()
                .add(mDisposable)
    }


}
