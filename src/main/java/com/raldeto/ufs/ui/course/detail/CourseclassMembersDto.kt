/*
 * Holds one course-class member record; every property has a default, so it can be built with no
 * arguments, yet each String property still accepts null.
 */
package com.raldeto.ufs.ui.course.detail

data class CourseclassMembersDto (
    val role: String? = "",
    val city: String? = "",
    val endDate: Long = 0,
    val liveness: Float = 0f,
    val courseManagerFace: String? = "",
    val userId: Int = 0,
    val classId: Int = 0,
    val joinAt: String? = "",
    val stuStatus: Int = 0,
    val courseManagerName: String? = "",
    val attendanceRate: Float = 0f,
    val comment: String? = "",
    val id: Long = 0,
    val applyBy: String? = "",
    val startDate: Long = 0)
