/*
 * Holds one comment read from JSON by Gson and passed between Android components as a Parcelable,
 * with mutable like, hate, reply and display fields.
 */
package com.raldeto.ufs.ui.community.comment

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * The Parcelize plugin writes every constructor property to the Parcel and reads it back, so any
 * new field must be a constructor parameter of a type it can parcel. When Gson parses JSON,
 * communityId can be filled from any one of communityId, caseId, activityId, chId or questionId.
 */
@Parcelize
data class CommentDto(
        val commentFloor: Int = 0,
        val regionName: String? = null,
        val creatorId: Long = 0,
        val modifierId: Long = 0,
        val divisionName: String? = null,
        val updateTime: Long = 0,
        val commentContent: String = "",
        var commentLike: Int = 0,
        val imgUrl: String? = "",
        val photoUrl: String? = null,
        var commentHate: Int = 0,
        val createTime: Long = 0,
        val enable: Boolean = false,
        @SerializedName(value = "communityId", alternate = ["caseId", "activityId", "chId", "questionId"])
        val communityId: Long = 0,
        val commentatorName: String = "",
        var replyNum: Int = 0,
        val canDelete: Boolean = false,
        val id: Long = 0,
        val subRegionName: String? = null,
        var userLikeStatus: Boolean = false,
        var userHateStatus: Boolean = false,
        var lineCount: Int = -1,
        var isUnfold: Boolean = false

) : Parcelable
