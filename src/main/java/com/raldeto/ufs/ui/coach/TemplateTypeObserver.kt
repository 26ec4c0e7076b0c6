/*
 * Shows the fetched template types for picking once the activity has run checkState on the
 * response. A successful non-null list opens the activity's template-type dialog. The chosen
 * template's name is written to tv_template and stored as selectedTemplateType, whose typeValue
 * savePlan and updatePlan later send.
 */
package com.raldeto.ufs.ui.coach

import android.widget.TextView
import androidx.lifecycle.Observer
import com.raldeto.ufs.R
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.ui.coach.template.CoachTemplateTypeDto

class TemplateTypeObserver(private val activity: CreateAndEditActivity) :
    Observer<HttpState<MutableList<CoachTemplateTypeDto>?>> {
    override fun onChanged(state: HttpState<MutableList<CoachTemplateTypeDto>?>) {
        activity.checkState(state)
        if (state.state == HttpStateEnum.SUCCESS) {
            state.t?.let {
                activity.mTemplateTypeDialogFragment.show("选择模板", activity.supportFragmentManager, it) { templateType ->
                    val tvTemplate = activity.findViewById<TextView>(R.id.tv_template)
                    tvTemplate.text = templateType.name
                    activity.mViewModel.selectedTemplateType = templateType
                }
            }
        }

    }
}
