/*
 * One team's member count, proportion and ownership flag, with its division, region and sub-region
 * names; every field has a default.
 */
package com.raldeto.ufs.ui.coach.team

data class CoachTeamDto(
    val number: Int = 0,
    val proportion: Double = 0.0,
    val own: Boolean = false,

    val divisionName: String = "",
    val regionName: String = "",
    val subRegionName: String = "",
)
