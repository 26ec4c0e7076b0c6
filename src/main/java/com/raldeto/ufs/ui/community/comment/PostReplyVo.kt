/*
 * Carries reply text, parent comment id and optional reply id and name, as a Parcelable.
 */
package com.raldeto.ufs.ui.community.comment

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class PostReplyVo(
    var content: String? = "",
    val commentId: Long = 0L,
    val replyId: Long? = null,
    val replyName: String? = ""
) : Parcelable {

}
