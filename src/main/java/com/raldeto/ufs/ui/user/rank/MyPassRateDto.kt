/*
 * Holds pass-rate totals for compulsory items plus one paged detail list.
 */
package com.raldeto.ufs.ui.user.rank

import com.raldeto.ufs.http.BasePagingDto

data class MyPassRateDto(
    val userCompulsoryAllCount: Int? = 0,
    val userCompulsoryFinishCount: Int? = 0,
    val list: BasePagingDto<PassRateDto>? = null
)
