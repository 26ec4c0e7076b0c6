package com.raldeto.ufs.ui.user.rank

/**
 * 积分记录: points gained (negative when spent), what for, and when.
 */
data class IntegralDto(
    val point: Int? = 0,
    val detail: String? = "",
    val createdAt: Long? = 0
)
