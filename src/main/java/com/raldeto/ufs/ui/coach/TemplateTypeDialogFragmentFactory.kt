/*
 * Creates a new list-picker fragment typed for coach template types, one per call, so each caller
 * holds its own instance.
 */
package com.raldeto.ufs.ui.coach

import com.raldeto.ufs.ui.coach.template.CoachTemplateTypeDto

object TemplateTypeDialogFragmentFactory : () -> TypeListDialogFragment<CoachTemplateTypeDto> {
    override fun invoke(): TypeListDialogFragment<CoachTemplateTypeDto> {
        return TypeListDialogFragment.newInstance<CoachTemplateTypeDto>()
    }
}
