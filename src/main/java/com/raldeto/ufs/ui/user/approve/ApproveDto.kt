/*
 * Holds one approval request; every field has a default, and only applyStatus can change after
 * construction.
 */
package com.raldeto.ufs.ui.user.approve

class ApproveDto(
        val applyId: Long = 0,
        val userName: String? = "",
        val face: String? = "",
        val reason: String? = "",
        val programName: String? = "",
        val programType: String? = "",
        val startDate: Long = 0,
        val applyType: Int = 0,
        var applyStatus: Int = 0
)
