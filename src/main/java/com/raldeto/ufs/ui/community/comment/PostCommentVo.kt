/*
 * Carries comment text, target community id and comma-joined image URLs as a Parcelable.
 */
package com.raldeto.ufs.ui.community.comment

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class PostCommentVo(var content: String? = "", val communityId: Long = 0L, var pic: String? = "") :
    Parcelable {

}
