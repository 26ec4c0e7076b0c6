package com.raldeto.ufs.ui.community.formula

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * 配方. typeId 20 has batching and sellPoint, the others wayIds and rawMaterialIds; the id lists
 * are strings of ids. Counters and like/favorite flags change in place on the detail screen.
 */
@Parcelize
data class FormulaDto(
    val id: Long = 0,
    val title: String? = "",
    val imgUrl: String? = "",
    val topStatus: Boolean = false,
    val browseNum: Int = 0,
    var likeNum: Int = 0,
    var favoriteNum: Int = 0,
    var commentNum: Int = 0,
    var bestCommentNum: Int = 0,
    val createTime: Long = 0,
    val creatorName: String? = "",
    val face: String? = "",
    val divisionName: String? = "",
    val regionName: String? = "",
    val subRegionName: String? = "",
    val typeId: Long = 0,
    val makeMethodId: Long = 0,
    //适合渠道(菜系)
    val channelIds: String? = "",
    //烹饪方式
    val wayIds: String? = "",
    //原材料
    val rawMaterialIds: String? = "",
    //UFS产品
    val ufsProductId: String? = "",
    //配料
    val batching: String? = "",
    //卖点
    val sellPoint: String? = "",
    var userLikeStatus: Boolean = false,
    var userFavoriteStatus: Boolean = false
) : Parcelable
