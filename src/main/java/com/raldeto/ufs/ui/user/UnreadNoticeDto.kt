package com.raldeto.ufs.ui.user

/**
 * 未读数: applies, notices and comments.
 */
data class UnreadNoticeDto(
    val applyUnReadCount: Int = 0,
    val noticeUnReadCount: Int = 0,
    val commentUnReadCount: Int = 0
)
