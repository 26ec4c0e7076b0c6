/*
 * Creates a new list-picker fragment typed for coach plan types on each call.
 */
package com.raldeto.ufs.ui.coach

object TypeListDialogFragmentFactory : () -> TypeListDialogFragment<CoachPlanTypeDto> {
    override fun invoke(): TypeListDialogFragment<CoachPlanTypeDto> {
        return TypeListDialogFragment.newInstance<CoachPlanTypeDto>()
    }
}
