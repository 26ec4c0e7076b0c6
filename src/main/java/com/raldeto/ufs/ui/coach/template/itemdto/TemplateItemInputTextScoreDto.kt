package com.raldeto.ufs.ui.coach.template.itemdto

import com.raldeto.ufs.ui.coach.template.TemplateItemTypeEnum

/**
 * Null and an empty string both count as unfilled for all three inputs, including score.
 */
data class TemplateItemInputTextScoreDto(
  val title: String,
  val content: String,
  val title1: String,
  var inputContent1: String?,
  val title2: String,
  var inputContent2: String?,
  var score: String?
) : BaseInputTemplateItemDto() {
  /**
   * The layout resource doubles as the adapter view type.
   */
  override fun getItemType(): Int = TemplateItemTypeEnum.TYPE_6.layoutRes

  // Valid when all three fields are filled or all are empty; partial input is an error.
  override val isError: Boolean get() =
      !(!inputContent1.isNullOrEmpty() && !inputContent2.isNullOrEmpty() && !score.isNullOrEmpty()) &&
          !(inputContent1.isNullOrEmpty() && inputContent2.isNullOrEmpty() && score.isNullOrEmpty())
}
