package com.raldeto.ufs.ui.main

/**
 * @property content 系统消息
 */
class SystemMsgDto(
    val status: Int,
    val content: String
)
