/*
 * Plain title and content item bound to the TYPE_1 layout; it defines no error check.
 */
package com.raldeto.ufs.ui.coach.template.itemdto

import com.raldeto.ufs.ui.coach.template.TemplateItemTypeEnum

data class TemplateItemSimpleTextDto(
    val title: String,
    var content: String
) : BaseTemplateItemDto() {
    override fun getItemType(): Int {
        return TemplateItemTypeEnum.TYPE_1.layoutRes
    }
}
