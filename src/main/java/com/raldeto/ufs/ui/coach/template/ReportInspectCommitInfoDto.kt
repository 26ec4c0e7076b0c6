/*
 * Pairs two mutable lists of assessed entries, cusInspect and saleInfo, and forms one element of
 * inspectInfoList.
 */
package com.raldeto.ufs.ui.coach.template

data class ReportInspectCommitInfoDto(
        val cusInspect: MutableList<ReportInspectCommitAssessesDto>,
        val saleInfo: MutableList<ReportInspectCommitAssessesDto>
)
