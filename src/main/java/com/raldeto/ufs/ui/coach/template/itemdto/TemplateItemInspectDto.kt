/*
 * Inspection row holding identifying text and a nullable, mutable yes/no answer; fType goes to the
 * base class.
 */
package com.raldeto.ufs.ui.coach.template.itemdto

import com.raldeto.ufs.ui.coach.template.TemplateItemTypeEnum

class TemplateItemInspectDto(
  fType: Int,
  val id: Long,
  val code: String,
  val name: String,
  val info: String,
  val content: String,
  var yesOrNo: Boolean?
) : BaseTemplateItemDto(fType) {
  override fun getItemType(): Int = TemplateItemTypeEnum.TYPE_11.layoutRes
}
