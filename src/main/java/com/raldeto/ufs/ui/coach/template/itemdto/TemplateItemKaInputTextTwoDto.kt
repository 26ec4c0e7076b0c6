/*
 * Input item with two titled, editable text fields, mapped to the TYPE_17 layout.
 */
package com.raldeto.ufs.ui.coach.template.itemdto

import com.raldeto.ufs.ui.coach.template.TemplateItemTypeEnum

data class TemplateItemKaInputTextTwoDto(
    val title1: String,
    var inputContent1: String?,
    val title2: String,
    var inputContent2: String?
) : BaseInputTemplateItemDto() {
    override val isError: Boolean get() {
        if (!required) {
            return false
        }
        // Only inputContent1 is checked, so an empty inputContent2 never causes an error.
        if (inputContent1.isNullOrEmpty()) return true
        return false
    }

    override fun getItemType(): Int {
        return TemplateItemTypeEnum.TYPE_17.layoutRes
    }
}
