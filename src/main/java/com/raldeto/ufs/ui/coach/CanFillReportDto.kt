/*
 * Holds a single true-or-false result for a coach report check.
 */
package com.raldeto.ufs.ui.coach

data class CanFillReportDto(val result: Boolean)
