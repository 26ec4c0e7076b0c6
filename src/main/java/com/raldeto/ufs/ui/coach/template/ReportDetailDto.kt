package com.raldeto.ufs.ui.coach.template

/**
 * A saved report or draft: the header values, the form's assesses (matched to items by fType) and,
 * for inspect reports, the inspects.
 */
data class ReportDetailDto(
    val id: Long = 0,
    val counseleeLogin: String? = null,
    val name: String? = null,
    val memberName: String? = null,
    val fDate: Long = 0,
    val average: String? = null,
    val lmName: String? = null,
    val customer: String? = null,
    val city: String? = null,
    val route: String? = null,
    val assesses: List<ReportFormCommitAssessesDto>? = null,
    val inspects: List<ReportDetailInspectDto>? = null
)
