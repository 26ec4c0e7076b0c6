package com.raldeto.ufs.ui.course.detail

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.raldeto.ufs.ui.course.ware.CourseItemTypeEnum
import com.raldeto.ufs.ui.course.ware.CoursewareDto

/**
 * 课程单元
 * lock	是否锁定	boolean
openType	打开类型	integer
studyPercent	学习进度	开放阶段返回学习进度，数字
unitId	阶段
 * id
unitName	阶段的名称	string
status	ProgramSegment的显示状态	string
unitType	ProgramSegment的类型	string
 */

data class UnitDto(
    val resourceId: Long = 0,
    val unitName: String = "",
    val openType: Int = 0,
    val unitType: String = "",
    val studyPercent: Double = 0.0,
    val unitId: Long = 0,
    val lock: Boolean = false,
    val briefIntro: String? = null,
    var unitWareVOList: List<CoursewareDto>? = null,
    val programId: Long = 0L,
    val orderIdx: Int = 0,
    val status: String = "",
    val stageId: Long = 0L,
    val studyStatus: String? = null,
    val pageName: String? = null,
    val pageUrl: String? = null,
) : AbstractExpandableItem<CoursewareDto>(), MultiItemEntity {
    /**
     * The multi-type adapter picks the unit row layout by this type, so it must stay distinct from
     * the courseware item types in CourseItemTypeEnum.
     */
    override fun getItemType(): Int = CourseItemTypeEnum.UNIT.type
    /**
     * Level 0 makes each unit a top-level row; its CoursewareDto entries are the expandable
     * children beneath it.
     */
    override fun getLevel() = 0
}
