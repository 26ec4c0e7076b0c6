/*
 * Links one answer to its question id and a boolean correctness flag.
 */
package com.raldeto.ufs.ui.course.ware.exam

data class AssQuestionOptionsDto(
    val questId: Long = 0
    , val correct: Boolean = false
    , val answerObj: AssQuestionAnswerDot
)
