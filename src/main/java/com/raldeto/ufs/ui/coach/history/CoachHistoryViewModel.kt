/*
 * Backs a coaching-history screen for one user: it builds the type, year and month filter tags,
 * keeps the current choice of each, and loads one page of history into historyLiveData. The init
 * block must run before getPlanHistory, because the request reads selectedType, selectedYear and
 * selectedMonth, which the tag loops set.
 */
package com.raldeto.ufs.ui.coach.history

import androidx.lifecycle.MutableLiveData

import com.raldeto.ufs.UserApp
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.ui.SimpleTagDto
import com.raldeto.ufs.ui.community.questionanswer.UserInfoDto
import com.raldeto.ufs.widget.add

class CoachHistoryViewModel(val userinfoDto: UserInfoDto) : BaseViewModel() {
    val historyLiveData = MutableLiveData<HttpState<CoachPlanHistoryResultDto>>()
    val isSelf: Boolean
    val typeTags: MutableList<SimpleTagDto> = mutableListOf()
    val yearTags: MutableList<SimpleTagDto> = mutableListOf()
    val monthTags: MutableList<SimpleTagDto> = mutableListOf()

    var selectedType: SimpleTagDto

    lateinit var selectedYear: SimpleTagDto
    lateinit var selectedMonth: SimpleTagDto

    init {
        // Compares the viewed user's id with the signed-in user's; this only changes the type tag
        // labels to first-person or third-person wording.
        isSelf = userinfoDto.userId == UserApp.user?.userId

        selectedType = SimpleTagDto(0L, "全部辅导", isSelected = true)
        typeTags.add(selectedType)
        typeTags.add(SimpleTagDto(1, if (isSelf) "我做的辅导" else "TA做的辅导"))
        typeTags.add(SimpleTagDto(2, if (isSelf) "我接受的辅导" else "TA接受的辅导"))

        val currentYear = TimeUtils.yearNow
        // Years run from 2018 to the current year, and selectedYear is set only when the current
        // year is inside that range, so the lateinit must be set here before getPlanHistory reads
        // it.
        for (i in 2018..currentYear) {
            val tag = SimpleTagDto(i.toLong(), i.toString() + "年", isSelected = currentYear == i)
            if (tag.isSelected) {
                selectedYear = tag
            }
            yearTags.add(tag)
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

    fun getPlanHistory(pg: Int) {
        // A type id of 0 is the "all" tag and is sent as null, so no type filter is applied; ids 1
        // and 2 go through as they are. The response reaches historyLiveData through
        // HttpTransformer, and the subscription is added to mDisposable.
        HttpApp.api.getPlanHistory(userinfoDto.userId, if (selectedType.id == 0L) null else selectedType.id,
                selectedMonth.id, selectedYear.id, pg)
                .compose(HttpTransformer(historyLiveData))
                .subscribe()
                .add(mDisposable)
    }
}
