/*
 * Report form submission that holds its assessments as ReportFormCommitAssessesDto entries.
 */
package com.raldeto.ufs.ui.coach.template

/**
 * id, average, route, assesses, city, customer and lmName are var and can be reassigned after
 * construction; the other fields stay fixed.
 */
data class ReportFormCommitDto(
    var id: Long? = null,
    var average: String? = "",
    val useWay: String? = "",
    var route:String?="",
    var assesses: List<ReportFormCommitAssessesDto>? = null,
    var city: String? = "",
    val fType: Long = 0,
    val remark: String? = "",
    val cityId: Long = 0,
    val pmId: Long = 0,
    var customer: String? = "",
    var lmName: String? = ""
)
