/*
 * Holds one classroom record linked to a class and program, with start and end dates as Long
 * values; every field has a default.
 */
package com.raldeto.ufs.ui.course.detail

data class CourseClassesRoomDto(
        val endDate: Long = 0,
        val classroomId: Long = 0,
        val description: String? = "",
        val deleteFlag: Int = 0,
        val classId: Long = 0,
        val classroomStatus: Int = 0,
        val classroomName: String = "",
        val programId: Long = 0,
        val startDate: Long = 0,
        val fileId: Int = 0
)
