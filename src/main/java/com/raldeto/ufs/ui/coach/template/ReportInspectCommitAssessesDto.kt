/*
 * Holds one assessed entry with a customer code, type and info; score is the only field that can
 * be reassigned after construction.
 */
package com.raldeto.ufs.ui.coach.template

data class ReportInspectCommitAssessesDto(
        val cusCode: String,
        val customer: String = "",
        val fType: Int,
        val info: String,
        val fremark: String? = "",
        val enable: Boolean = false,
        var score: Int = 0,
        val id: Long = 0
)
