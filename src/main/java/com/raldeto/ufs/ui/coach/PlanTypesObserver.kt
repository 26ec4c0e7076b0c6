/*
 * Watches the plan-type request and passes every state to the activity's shared check first. Only
 * a successful result with a non-null list opens the type picker, and the picker's choice goes to
 * the plan-type selection handler.
 */
package com.raldeto.ufs.ui.coach

import androidx.lifecycle.Observer
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum

class PlanTypesObserver<T>(val activity: CreateAndEditActivity): Observer<HttpState<MutableList<CoachPlanTypeDto>?>> {
    override fun onChanged(state: HttpState<MutableList<CoachPlanTypeDto>?>) {
        activity.checkState(state)
        if(state.state == HttpStateEnum.SUCCESS){
            val list = state.t
            if (list != null) {
                activity.mTypeListDialogFragment.show("选择类别", activity.supportFragmentManager, list,
                        PlanTypeSelectedHandler(this))
            }
        }
    }

}
