/*
 * Response for one subordinate-list request: the viewer's nickname and id, a paging flag that
 * defaults to true, and one page of users.
 */
package com.raldeto.ufs.ui.coach.subordinate

import com.raldeto.ufs.http.BasePagingDto
import com.raldeto.ufs.ui.community.questionanswer.UserInfoDto

data class CoachSubordinateDto(
        val nickName: String,
        val userId: Long,

        val canShowNext: Boolean = true,

        val mySubordinateList: BasePagingDto<UserInfoDto>
)
