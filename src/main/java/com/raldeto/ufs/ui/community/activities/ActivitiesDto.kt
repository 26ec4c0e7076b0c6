/*
 * Holds one community activity record as a Parcelable value, so it can travel in an Android Bundle
 * or Intent. The @Parcelize plugin generates the parcel writing and reading code from the
 * constructor properties. Most fields are read-only. The user's sign, like and favorite flags, the
 * face string and the like, favorite, comment and best-comment counts are var, so they can change
 * in place.
 */
package com.raldeto.ufs.ui.community.activities

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Every parameter has a default, so a no-argument construction works. Only primary-constructor
 * properties are parcelized, so any field declared in the class body would not be written to the
 * Parcel.
 */
@Parcelize
data class ActivitiesDto(
    var userSigned: Boolean = false,
    val tagStatus: Boolean = false,
    val tagId: Long = 0,
    val issueTime: Long = 0,
    val divisionName: String? = "",
    val regionName: String? = null,
    val subRegionName: String? = null,
    val creatorId: Long = 0,
    val creatorName: String? = "",
    val modifierId: Long = 0,
    val content: String? = "",
    var likeNum: Int = 0,
    val enable: Boolean = false,
    val activityStatus: Int = 0,
    val id: Long = 0,
    val beginTime: Long = 0,
    var bestCommentNum: Int = 0,

    val openFull: Boolean = false,
    val topSort: Int = 0,
    val activityName: String? = "",
    val signed: Boolean = false,
    val updateTime: Long = 0,
    val divisionNames: String? = "",
    val tagName: String? = "",

    var favoriteNum: Int = 0,
    val coverImgUrl: String? = "",
    var commentNum: Int = 0,
    var userFavoriteStatus: Boolean = false,
    val readNum: Int = 0,
    val createTime: Long = 0,
    val topStatus: Boolean = false,
    val channelNames: String? = "",
    val endTime: Long = 0,
    val targetUser: String? = "",
    val status: Int = 0,
    var userLikeStatus: Boolean = false,
    //人员头像
    var face: String? = "",

    val canDelete:Boolean = false,
    val canSetTop:Boolean = false,
    val canPutAwayOrUnShelve:Boolean=false,

    val type:String="",
    val fileUrl:String?="",
    val showIdx: Boolean? = null

) : Parcelable
{

}
