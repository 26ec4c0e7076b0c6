/*
 * Holds the course detail state that the detail screen reads, including the program whose
 * bonusPoint, isCompulsory and type set the point cost.
 */
package com.raldeto.ufs.ui.course.detail

import com.raldeto.ufs.ui.course.CourseDto
import com.raldeto.ufs.ui.course.StudyStatusEnum

data class CourseDetailDto(
    val studyTime: Long = 0,
    val program: CourseDto?, val classes: CourseClassesDto?,
    val stuStatus: Int,
    val enable: Boolean,
    val finishPercent: Double = 0.0,
    val compulsory: Int = 0,
    val studyStatus: String = StudyStatusEnum.NONE.state,
    val isUpvote: Boolean
)
