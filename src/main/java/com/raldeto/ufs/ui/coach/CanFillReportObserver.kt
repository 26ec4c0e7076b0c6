/*
 * Handles the result of the report-eligibility check by first passing every state to the
 * activity's checkState. A successful response whose result is true opens the coach template
 * screen at once for the plan held in the view model. Any other successful response shows the
 * server message in a dialog, and its positive button opens the same screen.
 */
package com.raldeto.ufs.ui.coach

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.ui.coach.template.CoachTemplateActivity

class CanFillReportObserver(private val activity: CreateAndEditActivity) :
    Observer<HttpState<CanFillReportDto?>> {
    override fun onChanged(state: HttpState<CanFillReportDto?>) {
        activity.checkState(state)
        if (state.state == HttpStateEnum.SUCCESS) {
            if (state.t?.result == true) {
                activity.mViewModel.coachPlanDto?.let {
                    // Nothing opens if coachPlanDto is null, missing mentor or counselee names are
                    // sent as empty strings, and coachingTime is formatted as yyyy-MM-dd.
                    CoachTemplateActivity.start(activity, it.id, null, it.templateType, it.planTemplateName, it.mentorName?:"", it.counseleeName?:"", TimeUtils.format(it.coachingTime,"yyyy-MM-dd"))
                }
            }else{
                AlertDialog.Builder(activity)
                    .setMessage(state.msg)
                    .setPositiveButton("确认") { _, _ ->
                        activity.mViewModel.coachPlanDto?.let {
                            CoachTemplateActivity.start(activity, it.id, null, it.templateType, it.planTemplateName, it.mentorName?:"", it.counseleeName?:"", TimeUtils.format(it.coachingTime,"yyyy-MM-dd"))
                        }
                    }
                    .setNegativeButton("取消", null)
                    .show()
            }
        }
    }
}
