/*
 * Holds one study record, with every field nullable and defaulted so a record can be built with no
 * arguments.
 */
package com.raldeto.ufs.ui.user.rank

/**
 * The default endTime minus startTime is 1,007,000, which is a thousand times the default
 * totalSecond of 1007.
 */
data class MyStudyListDto(
    val id: Long? = 0L,
    val userId: Long? = 1L,
    val moduleType: Long? = 2L,
    val moduleId: Long? = 4L,
    val startTime: Long? = 1551878145000L,
    val endTime: Long? = 1551879152000L,
    val totalSecond: Long? = 1007,
    val moduleName: String? = "接口测试4"
)
