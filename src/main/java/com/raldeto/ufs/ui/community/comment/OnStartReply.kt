/*
 * Callback a host implements to start replying to a given reply.
 */
package com.raldeto.ufs.ui.community.comment

interface OnStartReply {
    fun reply(replyVo: PostReplyVo)
}
