package com.raldeto.ufs.ui.course.classroom

import com.raldeto.ufs.ui.course.detail.UnitDto

/**
 * Both flags use 1 for done or unlocked and 0 otherwise.
 */
data class ClassRoomDto(

        var courseAssessCommitFlag: Int = 0,     // 课后评估完成标识 1 完成 (默认为0)
        var courseAssessLockFlag: Int = 0,       // 课后评估是否解锁 1 解锁：可做课后评估 0 未解锁：不可做课后评估
        var unitId: Int = 0,                     // 单元课id
        var unitList: List<UnitDto>? =null
)
