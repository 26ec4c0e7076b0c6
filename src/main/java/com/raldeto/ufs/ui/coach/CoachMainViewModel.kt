/*
 * Loads coaching plans for one user, either the signed-in user or someone else, and publishes them
 * through two LiveData streams: the plans for a date, and the dates in a month that have plans.
 * isSelf, fixed in init, decides whether each request also sends the user's userId. Month results
 * are cached per date key, so a repeated request shows the cached list at once and then refreshes
 * it from the network.
 */
package com.raldeto.ufs.ui.coach

import androidx.lifecycle.MutableLiveData
import com.raldeto.ufs.UserApp
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.ui.community.questionanswer.UserInfoDto
import com.raldeto.ufs.widget.add

class CoachMainViewModel(val userInfoDto: UserInfoDto) : BaseViewModel() {

    val planListLiveData = MutableLiveData<HttpState<List<CoachPlanDto>?>>()

    val monthPlanLiveDate = MutableLiveData<HttpState<List<String>?>>()

    // Cached plan dates per month
    private val monthPlanMap = mutableMapOf<String, List<String>>()

    val isSelf: Boolean

    fun getPlanList(date: String) {
        if (isSelf) {
            HttpApp.api.getCoachPlanList(date)
                .compose(HttpTransformer(planListLiveData))
                .subscribe()
                .add(mDisposable)
        } else {
            HttpApp.api.getCoachPlanList(date,userInfoDto.userId)
                .compose(HttpTransformer(planListLiveData))
                .subscribe()
                .add(mDisposable)
        }
    }

    fun getMonthPlan(date: String) {
        if (monthPlanMap.containsKey(date)) {
            // setValue runs synchronously, so this must be called on the main thread. The request
            // below still goes out, and a successful result replaces both the cache entry and this
            // value.
            monthPlanLiveDate.value = HttpState.SUCCESS(monthPlanMap[date]!!)
        }
        (if (isSelf) HttpApp.api.getMonthPlan(date) else HttpApp.api.getMonthPlan(date, userInfoDto.userId))
            .compose(HttpTransformer(null))
            .map { state ->
                val t = state.t
                if (state.state == HttpStateEnum.SUCCESS && t != null) {
                    HttpState.SUCCESS(t.map { it.dateStr })
                } else {
                    // A failure becomes an empty list here. doOnSuccess only posts SUCCESS, so a
                    // failed refresh leaves the cache and monthPlanLiveDate as they were.
                    HttpState(state.state, state.msg, ArrayList<String>())
                }
            }
            .doOnSuccess {
                if (it.state == HttpStateEnum.SUCCESS) {
                    val t = it.t
                    if (t != null) {
                        monthPlanMap[date] = t
                        // postValue lets this run on whatever thread the chain completes on.
                        monthPlanLiveDate.postValue(HttpState.SUCCESS(t))
                    }
                }
            }
            .subscribe()
            .add(mDisposable)
    }

    init {
        isSelf = userInfoDto.userId == UserApp.user?.userId
    }

}
