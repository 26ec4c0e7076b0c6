/*
 * Pairs one option of a survey question with its answer record, display text and a correct flag.
 */
package com.raldeto.ufs.ui.course.ware.survey

data class SurveyQuestionOptionsDto(
                           val questId: Long = 0,
                           val correct: Boolean = false,
                           val answerObj: SurveyQuestionAnswerDot,
                           val content: String = "")
