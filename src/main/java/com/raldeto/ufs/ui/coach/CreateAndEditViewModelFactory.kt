/*
 * Builds the create-and-edit view model from the launch intent of the hosting activity. It reads a
 * plan id, an optional plan parcel, a view-only flag and a date, then passes them to the model's
 * constructor.
 */
package com.raldeto.ufs.ui.coach

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class CreateAndEditViewModelFactory(private val owner : CreateAndEditViewModelProvider) : ViewModelProvider.Factory{
    override fun <T : ViewModel?> create(modelClass: Class<T>) : T{
        val coachPlanIdInBundle = owner.activity.intent.getLongExtra("CoachPlanId", -1)
        val coachPlanDto = owner.activity.intent.getParcelableExtra<CoachPlanDto>("CoachPlanDto")
        // When the parcel is absent or its id is null, the plain id extra is used, which defaults
        // to -1 if missing.
        val coachPlanId = coachPlanDto?.id ?: coachPlanIdInBundle
        val isView = owner.activity.intent.getBooleanExtra("IsView", false)
        val date = owner.activity.intent.getStringExtra("Date")
        return CreateAndEditViewModel(coachPlanId, date, coachPlanDto, isView) as T
    }
}
