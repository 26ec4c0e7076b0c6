/*
 * One assessment entry: optional id, score, type code and three content strings.
 */
package com.raldeto.ufs.ui.coach.template

data class ReportFormCommitAssessesDto(
    val id: Long? = null,
    val score: String? = "",
    val fType: Int = 0,
    val content1: String? = "",
    val content2: String? = "",
    val content3: String? = ""
)
