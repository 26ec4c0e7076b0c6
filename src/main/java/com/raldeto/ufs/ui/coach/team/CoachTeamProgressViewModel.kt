/*
 * Fetches coach team progress for the area, division, region, sub-region, year and quarter given
 * at construction. It posts the request state into teamProgressLiveData and adds the subscription
 * to mDisposable.
 */
package com.raldeto.ufs.ui.coach.team

import androidx.lifecycle.MutableLiveData
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.ui.SimpleTagDto
import com.raldeto.ufs.ui.coach.CoachProgressDto
import com.raldeto.ufs.widget.add

class CoachTeamProgressViewModel(
    val areaTagDto: SimpleTagDto,
    val divisionName: String,
    val regionName: String,
    val subRegionName: String,

    val yearTagDto: SimpleTagDto,
    val quarterTagDto: SimpleTagDto,

    ) : BaseViewModel() {

    val teamProgressLiveData = MutableLiveData<HttpState<CoachProgressDto>>()

    /**
     * A quarter id of -1 is sent as null, so the query runs without a quarter; any other id is
     * passed as is.
     */
    fun getTeamProgress() {
        HttpApp.api.getCoachTeamProgress(
            areaTagDto.id,
            divisionName,
            regionName,
            subRegionName,
            yearTagDto.id,
            if (quarterTagDto.id == -1L) null else quarterTagDto.id,
        )
            .compose(HttpTransformer(teamProgressLiveData))
            .subscribe()
            .add(mDisposable)
    }
}
