/*
 * Carries one program's study-progress figures with every field nullable and defaulted, so callers
 * can pass any subset by name and get equals, hashCode and copy from the data class.
 */
package com.raldeto.ufs.ui.user.rank

/**
 * Numeric fields default to zero, while text fields default to either null or an empty string.
 */
data class PassRateDto(
    val thirdCategory: String? = null,
    val coursesFinishCount: Int? = 0,
    val updatedBy: Int? = 0,
    val thirdCategoryName: String? = null,
    val userId: Int? = 0,
    val opneTime: Long? = 0L,
    val createdAt: Long? = 0L,
    val fourthCategoryName: String? = null,
    val createdBy: Int? = 0,
    val studyPercent: Double? = 0.0,
    val coursesAllCount: Int? = 0,
    val programName: String? = "",
    val time: Int? = 0,
    val programId: Int? = 0,
    val finishAt: Long? = 0L,
    val updatedAt: Long? = 0L,
    val status: String? = "",
    val fourthCategory: String? = null
)
