/*
 * Text input item with the entered text, length bounds and a hint.
 */
package com.raldeto.ufs.ui.coach.template.itemdto

import com.raldeto.ufs.ui.coach.template.TemplateItemTypeEnum

data class TemplateItemInputTextDto(
    val title: String, var inputContent: String?, var maxInput: Int = 0,
    var minInput: Int = 0, var hint: String?
) :
    BaseInputTemplateItemDto() {

    /**
     * Required text errors when null or empty, or when shorter than a positive minInput: minInput
     * 5 with "abc" gives true; maxInput is not checked.
     */
    override val isError: Boolean get() {
        return if (required) {
            if (inputContent.isNullOrEmpty()) true else if (minInput > 0) {
                inputContent!!.length < minInput
            } else {
                false
            }
        } else {
            false
        }
    }

    override fun getItemType(): Int = TemplateItemTypeEnum.TYPE_3.layoutRes
}
