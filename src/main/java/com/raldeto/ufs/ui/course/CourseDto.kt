package com.raldeto.ufs.ui.course

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * 课程列表项, also CourseDetailDto.program. type is a CourseTypeEnum type and status a
 * StudyStatusEnum state; enable and isUpvote are copied in from the detail, isCompulsory too.
 */
@Parcelize
data class CourseDto(
    val id: Long = 0,
    val name: String? = "",
    val type: String? = "",
    val pic: String? = "",
    val programId: Long = 0,
    val programName: String = "",
    val firstCategoryName: String? = "",
    val secondCategoryName: String? = "",
    val thirdCategoryName: String? = "",
    val fourthCategoryName: String? = "",
    //所需积分
    val bonusPoint: Int = 0,
    //完成奖励积分
    val extraPoint: Int = 0,
    val briefIntro: String? = "",
    val commentNum: Int = 0,
    val createdAt: Long = 0,
    //是否收藏
    var enable: Boolean = false,
    //1: 限时开放至 forceEndDate
    val force: Int = 0,
    val forceEndDate: Long = 0,
    val hotCount: Int = 0,
    val importId: String? = null,
    val importStatus: String? = null,
    //1 必修
    var isCompulsory: Int = 0,
    var isUpvote: Boolean = false,
    val upvoteNum: Int = 0,
    val orderIdx: Int = 0,
    val readNum: Int = 0,
    val status: String? = StudyStatusEnum.NONE.state,
    val studyPercent: Double = 0.0,
    val testCount: Int = 0,
    val wareCount: Int = 0
) : Parcelable
