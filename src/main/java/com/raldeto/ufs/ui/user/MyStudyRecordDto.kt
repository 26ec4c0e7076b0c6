/*
 * Holds one study-record row. Every property has a default, so an instance can be built with no
 * arguments; opneTime and finishAt are Long times that the adapter formats as dates, and both
 * default to 0.
 */
package com.raldeto.ufs.ui.user

data class MyStudyRecordDto(
        val thirdCategory: String? = null,
        val updatedBy: String? = null,
        val thirdCategoryName: String? = null,
        val userId: Int = 0,
        val opneTime: Long = 0,
        val createdAt: String? = null,
        val fourthCategoryName: String? = null,
        val createdBy: String? = null,
        val studyPercent: String? = null,
        val programName: String = "",
        val time: String? = null,
        val programId: String? = null,
        val finishAt: Long = 0,
        val updatedAt: String? = null,
        val status: String = "",
        val fourthCategory: String? = null
)
