/*
 * Returns the activity's view model on each call through the lifecycle provider, with a factory
 * built around this object, so repeated calls share one activity-scoped instance.
 */
package com.raldeto.ufs.ui.coach

import androidx.lifecycle.ViewModelProviders

class CreateAndEditViewModelProvider(val activity : CreateAndEditActivity) : ()->CreateAndEditViewModel{
    override fun invoke() : CreateAndEditViewModel{
        return ViewModelProviders.of(activity, CreateAndEditViewModelFactory(this)).get(CreateAndEditViewModel::class.java)
    }
}
