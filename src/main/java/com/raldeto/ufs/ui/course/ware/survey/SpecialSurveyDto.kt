package com.raldeto.ufs.ui.course.ware.survey

/**
 * A survey payload: a title, its questions, and an optional faculty link, null by default.
 */
data class SpecialSurveyDto(
    val title: String,
    val questionVOList: List<SurveyQuestionDto>,
    val facultyClass: FacultyClassDto? = null
)
