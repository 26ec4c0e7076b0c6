/*
 * Holds one date string and the number of plans on it.
 */
package com.raldeto.ufs.ui.coach

data class CoachMonthPlan(val dateStr: String, val planNum: Int)
