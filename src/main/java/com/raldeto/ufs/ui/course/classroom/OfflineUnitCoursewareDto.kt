package com.raldeto.ufs.ui.course.classroom

import com.raldeto.ufs.ui.course.ware.CoursewareDto

/**
 * The two flags control only the lock and finished state of the survey entry added after unitList.
 */
class OfflineUnitCoursewareDto(

    val courseAssessCommitFlag: Int,        // 课后评估完成标识 1 完成 (默认为0)
    val courseAssessLockFlag: Int,          // 课后评估是否解锁 1 解锁：可做课后评估 0 未解锁：不可做课后评估
    val unitList: MutableList<CoursewareDto>
)
