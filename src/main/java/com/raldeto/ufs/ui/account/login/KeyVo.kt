/*
 * Pairs an account with its password, and both are required non-null strings.
 */
package com.raldeto.ufs.ui.account.login

data class KeyVo(
    // 账号
    val account: String,
    // 密码
    val password: String
)
