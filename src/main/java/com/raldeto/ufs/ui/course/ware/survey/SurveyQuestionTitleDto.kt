/*
 * Immutable record of one survey question in which every field has a default, so an instance can
 * be built from partial data.
 */
package com.raldeto.ufs.ui.course.ware.survey

data class SurveyQuestionTitleDto(
    val type: String = "",

    val questionType: Int = 0,

    val content: String = "",

    val questId: Long = 0L,

    val assId: Long = 0L,

    val maxText: Int = 200,

    val remark: String? = null,

    val description: String? = null,

    val orderIdx: Int = 0

)
