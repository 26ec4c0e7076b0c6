/*
 * Dialogue input item holding the entered text and a selected index.
 */
package com.raldeto.ufs.ui.coach.template.itemdto

import com.raldeto.ufs.ui.coach.template.TemplateItemTypeEnum

data class TemplateItemDialogueDto(val title: String, var inputContent: String?, var selectIndex: Int?,) :
    BaseInputTemplateItemDto() {
    /**
     * Errors only when required and the text is null or empty; selectIndex is not checked.
     */
    override val isError: Boolean get() {
        return if (required) inputContent.isNullOrEmpty() else false
    }

    override fun getItemType(): Int = TemplateItemTypeEnum.TYPE_19.layoutRes

}
