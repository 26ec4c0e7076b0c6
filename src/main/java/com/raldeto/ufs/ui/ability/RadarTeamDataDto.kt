/*
 * Holds one skill's team value and average value as non-null strings.
 */
package com.raldeto.ufs.ui.ability

class RadarTeamDataDto(
    val skillName: String,
    val teamValue: String,
    val avgValue: String
)
