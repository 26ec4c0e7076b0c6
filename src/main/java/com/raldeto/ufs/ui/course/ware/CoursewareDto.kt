/*
 * Holds one entry of a course list, either a courseware item or an exam, and is passed between
 * screens as a Parcelable. A multi-type list adapter reads getItemType to choose the row type from
 * isExam.
 */
package com.raldeto.ufs.ui.course.ware

import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.raldeto.ufs.ui.H5.HtmlRecordDto
import com.raldeto.ufs.ui.course.ware.exam.AssInfoDto
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize writes and reads every constructor property, so the nested assessment and
 * htmlRecordDto types must be ones it can write.
 */
@Parcelize
data class CoursewareDto(

    // 是否考试
    var isExam: Boolean = false,

    // 考试信息
    val assessment: AssInfoDto? = null,
    // 资源id
    val resourceId: Long = 0,
    // 文件名称
    val fileName: String? = "",
    // 课件id
    val wareId: Long = 0,
    // 名称图标
    val pic: String? = "",
    // 类型
    val type: String = "",
    // 内容
    val content: String = "",
    // 单元id
    val unitId: Long = 0,
    // 是否显示锁
    val lock: Boolean = false,
    // url路径
    val fileUrl: String? = "",
    // 描述
    val briefIntro: String? =null,
    // 项目id
    val programId: Long = 0,
    // 排序
    val orderIdx: Int = 0,
    // 阶段id
    val stageId: Long = 0,
    // 学习状态
    val studyStatus: String? = "",
    // 创建时间
    val createdAt: Long = 0,
    // 创建者id
    val createdBy: Long = 0,
    // 修改时间
    val updatedAt: Long = 0,
    // 修改人id
    val updatedBy: Long = 0,
    // htm阅读器，记录阅读内容
    var htmlRecordDto: HtmlRecordDto? = null
): MultiItemEntity, Parcelable{
    /**
     * The row type depends only on isExam, not on type; isExam is a var, so changing it later
     * moves the item to the other item type.
     */
    override fun getItemType(): Int = if(isExam) CourseItemTypeEnum.EXAM.type else CourseItemTypeEnum.WARE.type
}
