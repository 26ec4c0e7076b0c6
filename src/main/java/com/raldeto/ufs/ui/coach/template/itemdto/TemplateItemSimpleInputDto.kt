/*
 * Single titled input field whose error state depends on whether it is required and filled.
 */
package com.raldeto.ufs.ui.coach.template.itemdto

import com.raldeto.ufs.ui.coach.template.TemplateItemTypeEnum

data class TemplateItemSimpleInputDto(
    val title: String,
    var inputContent: String?
) : BaseInputTemplateItemDto() {
    override val isError: Boolean get() {
        // Optional fields are never in error, even when left blank.
        if (!required) return false
        if (inputContent.isNullOrEmpty()) return true
        return false
    }

    override fun getItemType(): Int {
        return TemplateItemTypeEnum.TYPE_2.layoutRes
    }
}
