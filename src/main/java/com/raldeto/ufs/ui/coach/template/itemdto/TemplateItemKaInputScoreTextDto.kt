/*
 * Input item with two titles, free text, title and content pairs, a color and an editable score.
 */
package com.raldeto.ufs.ui.coach.template.itemdto

import com.raldeto.ufs.ui.coach.template.TemplateItemTypeEnum

data class TemplateItemKaInputScoreTextDto(
    val title1: String,
    val title2: String,
    var inputContent: String?,
    val contents: List<TemplateItemKaContentDto>,
    var score: String?,
    val color: String
) : BaseInputTemplateItemDto() {
    override val isError: Boolean get() {
        if (!required) {
            return false
        }
        // Only the score is checked, so inputContent may stay empty without causing an error.
        if (score.isNullOrEmpty()) return true
        return false
    }

    override fun getItemType(): Int {
        return TemplateItemTypeEnum.TYPE_16.layoutRes
    }
}
