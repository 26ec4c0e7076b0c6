/*
 * Describes one answer choice by ids, score, integer correctness flag, text and display order.
 */
package com.raldeto.ufs.ui.course.ware.exam

data class AssQuestionAnswerDot(
    val answerId: Long = 0
    , val assId: Long = 0
    , val score: Int = 0
    , val questId: Long = 0
    , val correct: Int = 0
    , val content: String = ""
    , val orderIdx: Int = 0
)
