/*
 * Holds a report detail record; cusInspect and saleInfo nest records of this same type, so one
 * value can form a tree.
 */
package com.raldeto.ufs.ui.coach.template

data class ReportDetailInspectDto(
    val fremark: String? = null,
    val reportId: Int = 0,
    val fType: Int = 0,
    val cusCode: String = "",
    val cusInspect: List<ReportDetailInspectDto>? = null,
    val saleInfo: List<ReportDetailInspectDto>? = null,
    val inTime: Long = 0,
    val score: String = "",
    val enable: Boolean = false,
    val id: Long = 0,
    val customer: String = "",
    val info: String = ""
){}
