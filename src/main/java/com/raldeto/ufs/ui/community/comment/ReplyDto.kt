package com.raldeto.ufs.ui.community.comment

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * 回复实体类
 */
@Parcelize
data class ReplyDto(
    val replyFloor: Int = 0,
    val replyToId: Long = 0,
    val creatorId: Long = 0,
    val modifierId: Long = 0,
    val updateTime: Long = 0,
    val replyTime: Long = 0,
    val createTime: Long = 0,
    @SerializedName(value = "replyerName", alternate = ["replyName"])
    val replyerName: String = "",
    val enable: Boolean = false,
    //回复人头像
    val replyerPhotoUrl: String? = "",
    val commentId: Long = 0,
    //被回复的人
    val replyToName: String? = "",
    val canDelete: Boolean = false,
    val id: Long = 0,
    //回复内容
    val replyContent: String = "",
    val replyerId: Long = 0
) : Parcelable
