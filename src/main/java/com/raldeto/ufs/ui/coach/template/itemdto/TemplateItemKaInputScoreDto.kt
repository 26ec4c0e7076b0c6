/*
 * Input item with a title, title and content pairs, a color and an editable score that is checked
 * for errors.
 */
package com.raldeto.ufs.ui.coach.template.itemdto

import com.raldeto.ufs.ui.coach.template.TemplateItemTypeEnum

data class TemplateItemKaInputScoreDto(
    val title: String,
    val contents: List<TemplateItemKaContentDto>,
    var score: String?,
    val color: String
) : BaseInputTemplateItemDto() {
    override val isError: Boolean get() {
        if (!required) {
            return false
        }
        // A required item with a null or empty score is in error.
        if (score.isNullOrEmpty()) return true
        return false
    }

    override fun getItemType(): Int {
        return TemplateItemTypeEnum.TYPE_18.layoutRes
    }
}
