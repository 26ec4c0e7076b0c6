/*
 * Title and mutable content shown with the TYPE_9 layout; it defines no required or error check.
 */
package com.raldeto.ufs.ui.coach.template.itemdto

import com.raldeto.ufs.ui.coach.template.TemplateItemTypeEnum

data class TemplateItemScoreDto(
    val title: String,
    var content: String
) : BaseTemplateItemDto() {
    override fun getItemType(): Int {
        return TemplateItemTypeEnum.TYPE_9.layoutRes
    }
}
