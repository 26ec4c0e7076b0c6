package com.raldeto.ufs.ui.course.ware.exam

/**
 * @Description: 同上，包含答案数组的对象
 */
data class AssAnswerListDto(
    val questAnswerVOList: List<AssAnswerDto>
)
