/*
 * Holds case categories grouped into first, second and third levels, and each list may be null.
 */
package com.raldeto.ufs.ui.community.casecenter

data class CaseCategoryAllDto(
        val thirdCategory: List<CaseCategoryDto>?,
        val secondCategory: List<CaseCategoryDto>?,
        val firstCategory: List<CaseCategoryDto>?
)
