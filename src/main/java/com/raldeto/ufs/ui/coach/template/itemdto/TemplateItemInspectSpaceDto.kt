/*
 * Row holding only a color resource id, implementing MultiItemEntity directly, not a template base
 * class; typed by TYPE_14.
 */
package com.raldeto.ufs.ui.coach.template.itemdto

import androidx.annotation.ColorRes
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.raldeto.ufs.ui.coach.template.TemplateItemTypeEnum

data class TemplateItemInspectSpaceDto(
  @ColorRes val color: Int
) : MultiItemEntity {
  override fun getItemType(): Int = TemplateItemTypeEnum.TYPE_14.layoutRes
}
