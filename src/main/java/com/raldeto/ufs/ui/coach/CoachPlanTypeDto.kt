/*
 * Pairs a plan type name and id with an optional remark.
 */
package com.raldeto.ufs.ui.coach

data class CoachPlanTypeDto(
    val name: String = "",
    var id: Long = 0L,
    val remark: String? = null
)
