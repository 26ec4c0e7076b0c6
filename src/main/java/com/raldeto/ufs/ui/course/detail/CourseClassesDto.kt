/*
 * Holds one course class record as immutable values, with schedule times and dates kept as Long
 * numbers alongside place, staff, capacity and status fields; every property has a default, so an
 * instance can be built with no arguments.
 */
package com.raldeto.ufs.ui.course.detail

/**
 * As a data class, equality, hashing, toString and copy all use every property; the nullable text
 * fields start as empty strings rather than null, and classCode can never be null.
 */
data class CourseClassesDto(
    val trainAddress: String? = "",
    val firstEndTime: Long = 0L,
    val endDate: Long = 0L,
    val city: String? = "",
    val description: String? = "",
    val trainPlace: String? = "",
    val deleteFlag: Int = 0,
    val createdAt: Long = 0L,
    val classId: Long = 0L,
    val fromType: String? = "",
    val followedAt: String? = "",
    val courseManagerName: String? = "",
    val programName: String? = "",
    val updatedAt: Long = 0L,
    val classCode: String = "",
    val instructorName: String? = "",
    val updatedBy: Int = 0,
    val courseManagerId: Int = 0,
    val enrollmentTarget: Int = 0,
    val classStatus: Int = 0,
    val fromId: Int = 0,
    val finishedAt: Long = 0,
    val facultyId: Long = 0,
    val noticedAt: Long = 0,
    val createdBy: Int = 0,
    val maxPeople: Int = 0,
    val instructorCount: Int = 0,
    val firstStartTime: Long = 0L,
    val programId: Int = 0,
    val startDate: Long = 0L,
)
