/*
 * Applies a picked plan type by showing its name, resetting the style to offline and blanking the
 * template and user fields. The view model stores the new type and drops the template and user
 * selections, so they cannot outlive the type they were chosen under.
 */
package com.raldeto.ufs.ui.coach

import android.widget.EditText
import android.widget.TextView
import com.raldeto.ufs.R

class PlanTypeSelectedHandler(private val owner: PlanTypesObserver<*>) : (CoachPlanTypeDto) -> Unit {
    override fun invoke(planTypeDto: CoachPlanTypeDto) {
        val root = owner.activity.findViewById<TextView>(R.id.tv_type)
        root.text = planTypeDto.name
        val tvStyle = owner.activity.findViewById<TextView>(R.id.tv_style)
        // Every newly picked type starts on the offline style label.
        tvStyle.text = "线下"
        val tvTemplate =owner.activity.findViewById<TextView>(R.id.tv_template)
        tvTemplate.text = ""
        val tvUser = owner.activity.findViewById<TextView>(R.id.tv_user)
        tvUser.text = ""
        val etUser = owner.activity.findViewById<EditText>(R.id.et_user)
        etUser.setText("")
        owner.activity.mViewModel.selectedPlanType = planTypeDto
        owner.activity.mViewModel.selectedTemplateType = null
        owner.activity.mViewModel.selectedUserInfo = null
        val id = owner.activity.mViewModel.selectedPlanType?.id
        // The activity decides from the new type's id whether the user controls are shown.
        owner.activity.setUserVisible(id)
    }

}
