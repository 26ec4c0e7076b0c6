package com.raldeto.ufs.ui.course.ware.survey

/**
 *   Desc:   题目内选项
 */

data class SurveyQuestionAnswerDot(
        val answerId: Long = 0,
        val assId: Long = 0,
        val score: Int = 0,
        val questId: Long = 0,
        val content: String = "")
