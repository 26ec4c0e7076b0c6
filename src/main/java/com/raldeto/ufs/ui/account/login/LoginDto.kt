package com.raldeto.ufs.ui.account.login

import com.raldeto.ufs.ui.user.UserDto

/**
 * Login response holding the token and user; the optional profile fields default to "" or false
 * when not supplied.
 */
data class LoginDto(
    // 令牌
    val token: String,
    // 用户信息
    val user: UserDto,
    val fUserId: Long,
    val userType: String? = "",
    val isLeader: Boolean = false,
    val isFinishBaseProgram: Boolean = false,
    val divisionName: String? = "",
    val regionName: String? = "",
    val subregionName: String? = ""
)
