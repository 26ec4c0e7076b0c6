/*
 * Callbacks for a comment being added, or removed with its hot flag.
 */
package com.raldeto.ufs.ui.community.comment

interface CommentCountInterface {
    fun addComment()
    fun removeComment(isHot: Boolean)
}
