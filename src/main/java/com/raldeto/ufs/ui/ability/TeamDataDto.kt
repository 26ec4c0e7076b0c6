/*
 * Wraps a list of RadarTeamDataDto, each holding one skill's team and average values.
 */
package com.raldeto.ufs.ui.ability

class TeamDataDto(
    val teamData: List<RadarTeamDataDto>
)
