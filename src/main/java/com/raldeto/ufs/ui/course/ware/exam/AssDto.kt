/*
 * Holds an assessment's questions, the student's saved answers if any, and session, user and grade
 * values.
 */
package com.raldeto.ufs.ui.course.ware.exam

data class AssDto(
    val questionCount: Int = 0,
    val wareId: Long = 0,
    val stuAssJson: AssQuestionListDto,
    val stuAnswerJson: AssAnswerListDto?,
    val sessionId: Long = 0,
    val assSession: String = "",
    val userId: Long = 0,
    val assId: Long = 0,
    val grade:Int = 0
)
