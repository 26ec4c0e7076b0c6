package com.raldeto.ufs.ui.course.ware.exam

/**
 * @Description: 考试记录中上传和读取 的答案列表的对象
 */
data class AssAnswerDto(
    val questId: Long,
    val answerIds: String,
    val correct: Boolean
)
