/*
 * Wraps an ordered list of questions, each carrying its own answer options.
 */
package com.raldeto.ufs.ui.course.ware.exam

data class AssQuestionListDto (
    val questionVOList: List<AssQuestionDto>
)
