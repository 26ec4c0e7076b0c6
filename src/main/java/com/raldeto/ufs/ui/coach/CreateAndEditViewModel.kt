/*
 * Holds the state for creating, editing, viewing and deleting a coach plan, and issues the related
 * API calls. Each request is composed with an HttpTransformer built on its own LiveData field,
 * which the activity observes, and the subscription is passed with mDisposable to add. The UI sets
 * the selected plan type, template type and user before savePlan or updatePlan reads them. Plan
 * types are fetched once and then cached in types.
 */
package com.raldeto.ufs.ui.coach

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.ui.coach.template.CoachTemplateTypeDto
import com.raldeto.ufs.ui.community.questionanswer.UserInfoDto
import com.raldeto.ufs.widget.add

@SuppressLint("CheckResult")
class CreateAndEditViewModel(
    val coachPlanId: Long,
    val date: String,
    var coachPlanDto: CoachPlanDto? = null,
    var isView: Boolean
) : BaseViewModel() {
    val planTypeLiveDate = MutableLiveData<HttpState<MutableList<CoachPlanTypeDto>?>>()
    val templateTypeLiveDate = MutableLiveData<HttpState<MutableList<CoachTemplateTypeDto>?>>()
    val saveLiveDate = MutableLiveData<HttpState<Any?>>()
    val deleteLiveDate = MutableLiveData<HttpState<Any?>>()
    val planLiveDate = MutableLiveData<HttpState<CoachPlanDto?>>()
    val canFillReportLiveDate = MutableLiveData<HttpState<CanFillReportDto?>>()
    val styleChangeUpdateTypeDate = MutableLiveData<HttpState<Long?>>()
    var types: MutableList<CoachPlanTypeDto>? = null
    var selectedPlanType: CoachPlanTypeDto? = null
    var selectedTemplateType: CoachTemplateTypeDto? = null
    var selectedUserInfo: UserInfoDto? = null

    fun getPlanType() {
        // Types are stored only when the state is SUCCESS, so a failed fetch leaves the cache null
        // and the next call tries again. Cached types are reposted as a SUCCESS state rather than
        // fetched again.
        if (types == null) {
            add(HttpApp.api.getCoachPlanTypeList()
                .compose(HttpTransformer(planTypeLiveDate))
                .doOnSuccess {
                    if (it.state == HttpStateEnum.SUCCESS) {
                        types = it.t
                    }
                }
                .subscribe(), mDisposable)
        }else{
            types?.let { planTypeLiveDate.postValue(HttpState.SUCCESS(it)) }
        }
    }

    fun getTemplateType(typeId: Long) {
        add(HttpApp.api.getCoachTemplateTypeList(typeId)
            .compose(HttpTransformer(templateTypeLiveDate))
            .subscribe(), mDisposable)
    }

    /**
     * selectedPlanType must be set before this call, or !! throws before any request is made. A
     * userId of -1 is sent as null, while nickName is still sent unchanged.
     */
    fun savePlan() {
        add(HttpApp.api.saveCoachPlan(
            selectedPlanType?.id!!,
            selectedTemplateType?.typeValue,
            selectedUserInfo?.userId.takeIf { it != -1L },
            selectedUserInfo?.nickName,
            date
        )
            .compose(HttpTransformer(saveLiveDate))
            .subscribe(), mDisposable)
    }

    fun updatePlan() {
        // Uses id 0 when no plan is loaded. Results go to saveLiveDate, the same field savePlan
        // uses, so one observer handles both create and edit.
        add(HttpApp.api.updateCoachPlan(
            coachPlanDto?.id ?: 0,
            selectedPlanType?.id!!,
            selectedTemplateType?.typeValue,
            selectedUserInfo?.userId.takeIf { it != -1L },
            selectedUserInfo?.nickName,
            date
        )
            .compose(HttpTransformer(saveLiveDate))
            .subscribe(), mDisposable)
    }


    fun deletePlan() {
        // coachPlanDto must be non-null here, or !! throws.
        add(HttpApp.api.deleteCoachPlan(
            coachPlanDto!!.id
        )
            .compose(HttpTransformer(deleteLiveDate))
            .subscribe(), mDisposable)
    }

    fun getPlan() {
        add(HttpApp.api.getCoachPlan(coachPlanId)
            .compose(HttpTransformer(planLiveDate)).subscribe(), mDisposable)
    }

    fun superCoachCanFillReport() {
        add(HttpApp.api.superCoachCanFillReport(planId = coachPlanId)
            .compose(HttpTransformer(canFillReportLiveDate)).subscribe(), mDisposable)
    }

    fun styleChangeUpdateType(name: String, type: String) {
        add(HttpApp.api.styleChangeUpdateType(
            name, type
        )
            .compose(HttpTransformer(styleChangeUpdateTypeDate))
            .subscribe(), mDisposable)
    }
}
