/*
 * Titled row with reassignable content, using the base no-argument constructor and the TYPE_13
 * layout.
 */
package com.raldeto.ufs.ui.coach.template.itemdto

import com.raldeto.ufs.ui.coach.template.TemplateItemTypeEnum

data class TemplateItemInspectScoreDto(
  val title: String,
  var content: String
) : BaseTemplateItemDto() {
  override fun getItemType(): Int = TemplateItemTypeEnum.TYPE_13.layoutRes
}
