/*
 * Holds one page of coaching history records together with the profile of the user they belong to.
 */
package com.raldeto.ufs.ui.coach.history

import com.raldeto.ufs.http.BasePagingDto
import com.raldeto.ufs.ui.community.questionanswer.UserInfoDto

class CoachPlanHistoryResultDto(val planHistoryVos: BasePagingDto<CoachHistoryDto>, val userVo: UserInfoDto)
