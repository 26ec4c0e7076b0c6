/*
 * Carries one survey answer keyed by assId, questId and programId; the mutable answer strings
 * start empty until set.
 */
package com.raldeto.ufs.ui.course.ware.survey

data class SurveyAnswerDto (
    val assId: Long,
    val questId: Long,
    val questionType: String,
    val programId: Long,
    val facultyId: Long? = null,
    var answerId: String = "",
    var answerIds: String = "",
    var answerScore: String = "",
    var answerText: String = "",
    var answerDate: String = ""
)
