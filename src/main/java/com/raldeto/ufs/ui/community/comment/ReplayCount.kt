/*
 * Callback that reports a reply count, optionally for a list position.
 */
package com.raldeto.ufs.ui.community.comment

interface ReplayCount {
  fun replyCount(replyCount: Int, position: Int? = null)
}
