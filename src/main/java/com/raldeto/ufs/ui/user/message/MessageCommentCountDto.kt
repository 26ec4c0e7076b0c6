/*
 * Holds a single comment count as an immutable Int.
 */
package com.raldeto.ufs.ui.user.message

class MessageCommentCountDto(val count: Int)
