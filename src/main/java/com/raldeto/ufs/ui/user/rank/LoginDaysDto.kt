package com.raldeto.ufs.ui.user.rank

/**
 * 登录记录: the day's check-in time and the count of consecutive days up to it.
 */
data class LoginDaysDto(
    val contine: Int? = 0,
    val checkinAt: Long? = 0
)
