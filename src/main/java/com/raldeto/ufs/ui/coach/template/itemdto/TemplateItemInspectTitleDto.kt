/*
 * Title-only row implementing MultiItemEntity directly, reporting the TYPE_10 layout resource as
 * its item type.
 */
package com.raldeto.ufs.ui.coach.template.itemdto

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.raldeto.ufs.ui.coach.template.TemplateItemTypeEnum

data class TemplateItemInspectTitleDto(
  val title: String
) : MultiItemEntity {
  override fun getItemType(): Int = TemplateItemTypeEnum.TYPE_10.layoutRes
}
