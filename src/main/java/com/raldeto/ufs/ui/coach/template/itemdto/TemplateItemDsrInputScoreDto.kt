/*
 * Score input item listing several title and content pairs, with the entered score kept as a
 * string.
 */
package com.raldeto.ufs.ui.coach.template.itemdto

import com.raldeto.ufs.ui.coach.template.TemplateItemTypeEnum

data class TemplateItemDsrInputScoreDto(val title: String, val contents: List<TemplateItemContentDto>, var score: String?) :
    BaseInputTemplateItemDto() {
    override val isError: Boolean get() {
        // The score is checked only for presence, not parsed as a number.
        return if (required) score.isNullOrEmpty() else false
    }

    override fun getItemType(): Int = TemplateItemTypeEnum.TYPE_7.layoutRes

}
