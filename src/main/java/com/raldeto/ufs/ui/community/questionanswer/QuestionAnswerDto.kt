package com.raldeto.ufs.ui.community.questionanswer

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize writes only primary-constructor properties, so a new field must be declared here to
 * survive parceling. The counters, like and favorite flags, and supplyContent are var and can be
 * changed in place. Nullable strings default to empty, except secondCategoryName, which defaults
 * to null.
 */
@Parcelize
data class QuestionAnswerDto(
    //地区名
    val divisionName: String? = "",
    //大区名
    val regionName: String? = "",
    //小区名
    val subRegionName: String? = "",
    //创建人id
    val creatorId: Long = 0,
    //创建人名
    val creatorName: String? = "",
    //修改人id
    val modifierId: Long = 0,
    //收藏数
    var collectionNum: Int = 0,
    //是否收藏
    var userFavoriteStatus: Boolean = false,
    //点赞数
    var likeNum: Int = 0,
    //是否赞
    var userLikeStatus: Boolean = false,
    //一级分类名
    val firstCategoryName: String? = "",
    //二级分类名
    val secondCategoryName: String? = null,
    //是否置顶
    val stick: Boolean = false,
    //置顶排序
    val stickSort: Int = 0,
    //问题id
    val id: Long = 0,
    //是否可以置顶
    val canSetTop: Boolean = false,
    //问题内容
    val questionContent: String? = "",
    //问题状态 1 已解决  0 待解决
    val questionState: Int = 0,
    //修改时间
    val updateTime: Long = 0,
    //图片url
    val imgUrl: String? = "",
    //头像url
    val face: String? = "",
    //补充内容
    var supplyContent: String? = "",
    //浏览量
    val pageViews: Int = 0,
    //创建时间
    val createTime: Long = 0,
    //问题类型
    val questionType: Int = 0,
    //评论数
    var commentNum: Int = 0,
    //是否可删除
    val isdelete: Boolean = false,
    val enable: Boolean = false,
    //最佳答案数量
    var bestCommentNum: Int = 0,
    //是否可更新
    val canUpdate: Boolean = false
) : Parcelable
