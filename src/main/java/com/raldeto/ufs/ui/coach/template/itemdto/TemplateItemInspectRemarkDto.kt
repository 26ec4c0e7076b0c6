/*
 * Inspection row with identifying text, a mutable remark and a nullable yes/no answer, shown with
 * the TYPE_12 layout.
 */
package com.raldeto.ufs.ui.coach.template.itemdto

import com.raldeto.ufs.ui.coach.template.TemplateItemTypeEnum

class TemplateItemInspectRemarkDto(
  fType: Int,
  val id: Long,
  val code: String,
  val name: String,
  val info: String,
  val content: String,
  var remark: String?,
  var yesOrNo: Boolean?
) : BaseTemplateItemDto(fType) {
  override fun getItemType(): Int = TemplateItemTypeEnum.TYPE_12.layoutRes
}
