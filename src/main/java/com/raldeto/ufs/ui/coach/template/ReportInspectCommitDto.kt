/*
 * Carries one inspect commit for a pmId, holding a mutable list of info groups; fType defaults to
 * the INSPECT template type, and average starts at zero.
 */
package com.raldeto.ufs.ui.coach.template

data class ReportInspectCommitDto(
        var memberName: String? = null,
        var counseleeLogin: String? = null,
        val fType: Long = TemplateTypeEnum.INSPECT.templateType,
        val pmId: Long,
        var id: Long? = null,
        val inspectInfoList: MutableList<ReportInspectCommitInfoDto>,
        var average: Int = 0
)
