/*
 * Holds one template row with titles, content items and an editable text and score, and flags when
 * those two inputs are only half filled.
 */
package com.raldeto.ufs.ui.coach.template.itemdto

import com.raldeto.ufs.ui.coach.template.TemplateItemTypeEnum

/**
 * 模板FOH标题+多文本+打分
 */
data class TemplateItemTeaFohInputTextScoreDto(
        val title: String,
        val contents: List<TemplateItemContentDto>,
        val title1: String,
        var inputContent1: String?,
        var score: String?
) : BaseInputTemplateItemDto() {

    // 文本和打分只填了其中一项时为错误
    override val isError: Boolean get() {
        // Example: text "ok" with a null score gives true; both null or both filled give false.
        return !((!inputContent1.isNullOrEmpty() && !score.isNullOrEmpty())
                || (inputContent1.isNullOrEmpty() && score.isNullOrEmpty()))
    }

    override fun getItemType(): Int {
        return TemplateItemTypeEnum.TYPE_15.layoutRes
    }
}
