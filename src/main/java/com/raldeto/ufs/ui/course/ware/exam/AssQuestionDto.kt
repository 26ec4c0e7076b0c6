/*
 * Pairs a question with its answer options.
 */
package com.raldeto.ufs.ui.course.ware.exam

data class AssQuestionDto(
    val options: List<AssQuestionOptionsDto>,
    val quesObj: AssQuestionTitleDto
) {
    /**
     * Declared in the class body, so the generated equals and hashCode ignore it.
     */
    var checkedSet:HashSet<String>? = null

}
