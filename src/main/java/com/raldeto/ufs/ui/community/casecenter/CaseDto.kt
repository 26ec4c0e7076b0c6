package com.raldeto.ufs.ui.community.casecenter

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * 案例. The counters and the like/favorite flags change in place on the detail screen; caseStatus
 * becomes 4 once a draft is released or deleted.
 */
@Parcelize
data class CaseDto(
    val id: Long = 0,
    val caseName: String? = "",
    var content: String? = "",
    val coverImgUrl: String? = "",
    val createTime: Long = 0,
    val creatorName: String? = "",
    val face: String? = "",
    val divisionName: String? = "",
    val regionName: String? = "",
    val subRegionName: String? = "",
    val firstCategoryId: Long = 0,
    val secondCategoryId: Long = 0,
    val thirdCategoryId: Long = 0,
    val firstCategoryName: String? = "",
    val secondCategoryName: String? = "",
    val thirdCategoryName: String? = "",
    //亮点
    val highlights: String? = "",
    val keyword: String? = "",
    val tagId: Long = 0,
    val tagName: String? = "",
    val tagStatus: Boolean = false,
    val topStatus: Boolean = false,
    var caseStatus: Int = 0,
    //可上架或下架
    val canPutAwayOrUnShelve: Boolean = false,
    var readNum: Int = 0,
    var likeNum: Int = 0,
    var favoriteNum: Int = 0,
    var commentNum: Int = 0,
    var bestCommentNum: Int = 0,
    var userLikeStatus: Boolean = false,
    var userFavoriteStatus: Boolean = false
) : Parcelable
