/*
 * Three titled text inputs for one template row, typed by the TYPE_8 layout resource.
 */
package com.raldeto.ufs.ui.coach.template.itemdto

import com.raldeto.ufs.ui.coach.template.TemplateItemTypeEnum

data class TemplateItemInputTextThreeDto(
  val title1: String,
  var inputContent1: String?,
  val title2: String,
  var inputContent2: String?,
  val title3: String,
  var inputContent3: String?,
) : BaseInputTemplateItemDto() {
  override fun getItemType(): Int = TemplateItemTypeEnum.TYPE_8.layoutRes

  /**
   * Required rows error if any input is null or empty; optional rows never error.
   */
  override val isError: Boolean get() =
      if (this.required) {
        (inputContent1.isNullOrEmpty() || inputContent2.isNullOrEmpty() || inputContent3.isNullOrEmpty())
      } else {
        false
      }
}
