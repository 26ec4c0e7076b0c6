/*
 * Score input item with a single content text; the score stays a string.
 */
package com.raldeto.ufs.ui.coach.template.itemdto

import com.raldeto.ufs.ui.coach.template.TemplateItemTypeEnum

data class TemplateItemInputScoreDto(val title: String, val content: String, var score: String?) :
    BaseInputTemplateItemDto() {
    override val isError: Boolean get() {
        // Required items error on a null or empty score; its numeric value is never checked.
        return if (required) score.isNullOrEmpty() else false
    }

    override fun getItemType(): Int = TemplateItemTypeEnum.TYPE_5.layoutRes

}
