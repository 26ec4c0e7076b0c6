/*
 * Holds a template heading with a set of Int types and reports the TYPE_4 layout resource as its
 * multi-item list type.
 */
package com.raldeto.ufs.ui.coach.template.itemdto

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.raldeto.ufs.ui.coach.template.TemplateItemTypeEnum

/**
 * 模板标题
 */
data class TemplateItemTittleDto(
        val title: String,
        val fTypes: Set<Int>
) : MultiItemEntity{
    override fun getItemType(): Int {
        return TemplateItemTypeEnum.TYPE_4.layoutRes
    }
}
