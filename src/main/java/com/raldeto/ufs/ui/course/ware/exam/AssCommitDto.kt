package com.raldeto.ufs.ui.course.ware.exam

/**
 * @Description: 上传答案的对象
 */
data class AssCommitDto(
    var questId: Long,
    var answerIds: String,
    var correct: Boolean = false
)
