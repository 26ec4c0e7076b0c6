package com.raldeto.ufs.ui.course.ware

/**
 * Each type is also the adapter's view type, so the values must stay unique.
 */
enum class CourseItemTypeEnum(val type: Int) {

    UNIT(0), // 单元
    WARE(1), // 课件
    EXAM(2), // 测评


    OFFLINE(3), // 课堂
    OFFLINE_DONE(4) // 已完成课堂

}
