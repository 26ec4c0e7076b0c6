/*
 * Holds one question's type, text, id and order index.
 */
package com.raldeto.ufs.ui.course.ware.exam

data class AssQuestionTitleDto(
    val type: String = "",
    val content: String = "",
    val questId: Long = 0,
    val orderIdx: Int = 0
)
