/*
 * Carries one comment or reply entry. Text, image and profile fields default to empty strings but
 * stay nullable, so readers still guard against null.
 */
package com.raldeto.ufs.ui.user.message

data class MessageCommentDto(
    val id: Long,
    val fromModelType: Int,
    val fromModelId: Long,
    val fromUserId: Long,
    val fromCommentReplyContent: String? = "",
    val fromCommentReplyType: Int,
    val fromCommentReplyDate: Long,
    val myCommentReplyContent: String? = "",
    val myCommentReplyType: Int,
    val readFlag: Boolean,
    val modelName: String? = "",
    val imgUrl: String? = "",
    val face: String? = "",
    val nickName: String? = ""
)
