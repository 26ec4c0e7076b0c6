/*
 * Binds one flat, mixed list of course rows: unit headers, courseware and exam rows, upcoming or
 * open classroom rows, and finished classroom rows. The init block maps each row type code to a
 * layout. convert picks a binding branch from the view holder's type, then casts the row to the
 * data class that branch expects. Unit headers open and close at their own position through the
 * adapter's expand and collapse. Classroom buttons are registered as child clicks, so the host
 * screen handles them.
 */
package com.raldeto.ufs.ui.course.ware

import android.view.View
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatRatingBar

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.raldeto.ufs.GlideApp
import com.raldeto.ufs.R
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.ui.course.StudyStatusEnum
import com.raldeto.ufs.ui.course.detail.CourseClassesInfoDto
import com.raldeto.ufs.ui.course.detail.UnitDto

class CoursewareAdapter :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(mutableListOf()) {

    init {
        addItemType(CourseItemTypeEnum.UNIT.type, R.layout.item_unit_title)
        // Courseware and exams share one layout and one binding branch, and differ only in the
        // label text taken from the row's type.
        addItemType(CourseItemTypeEnum.WARE.type, R.layout.item_courseware)
        addItemType(CourseItemTypeEnum.EXAM.type, R.layout.item_courseware)
        addItemType(CourseItemTypeEnum.OFFLINE.type, R.layout.item_ofline_unit)
        addItemType(CourseItemTypeEnum.OFFLINE_DONE.type, R.layout.item_ofline_done)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        // Each branch's cast needs the row's item type to match its class: UNIT rows must be
        // UnitDto, WARE and EXAM rows CoursewareDto, and both classroom types
        // CourseClassesInfoDto, or the cast throws ClassCastException.
        when (helper.itemViewType) {
            CourseItemTypeEnum.UNIT.type -> {
                (item as UnitDto).let {
                    helper.setText(R.id.tv_title, it.unitName)
                    // The arrow icon shows isExpanded as it is when the row is bound.
                    helper.setImageResource(
                        R.id.iv_operate,
                        if (it.isExpanded) R.drawable.icon_collapse else R.drawable.icon_expand
                    )
                    val studyStatus = StudyStatusEnum.check(it.studyStatus)
                    // The lock wins over study status, so a locked unit shows the lock icon
                    // whatever its progress. NONE and PROCESSING share the not-done icon, so only
                    // FINISH shows as done.
                    if (it.lock) {
                        helper.setImageResource(R.id.iv_status, R.drawable.icon_lock_orange)
                    } else {
                        when (studyStatus) {
                            StudyStatusEnum.NONE,
                            StudyStatusEnum.PROCESSING -> {
                                helper.setImageResource(R.id.iv_status, R.drawable.icon_study_none)
                            }
                            StudyStatusEnum.FINISH -> {
                                helper.setImageResource(R.id.iv_status, R.drawable.icon_study_done)
                            }
                        }
                    }

                    // A new listener replaces the old one on each bind, so the captured unit
                    // matches the row being shown. The position is read at click time because rows
                    // shift as units open and close.
                    helper.itemView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            if (it.isExpanded) {
                                collapse(helper.adapterPosition)
                            } else {
                                expand(helper.adapterPosition)
                            }
                        }
                    })
                }
            }

            CourseItemTypeEnum.WARE.type,
            CourseItemTypeEnum.EXAM.type -> {
                // Alternates the two colour blocks by list position, and unit headers count toward
                // that position. Position 2 gives block 1 full opacity and block 2 half, and
                // position 3 gives the reverse.
                if (helper.adapterPosition % 2 == 0) {
                    helper.setAlpha(R.id.color_lump_1, 1.0f)
                    helper.setAlpha(R.id.color_lump_2, 0.5f)
                } else {
                    helper.setAlpha(R.id.color_lump_1, 0.5f)
                    helper.setAlpha(R.id.color_lump_2, 1.0f)
                }
                (item as CoursewareDto).let {
                    helper.setText(R.id.tv_lable, CoursewareTypeEnum.check(it.type).desc)
                    helper.setText(R.id.tv_title, it.content)
                    // This id comes from the lib module's R class, not the app's.
                    helper.setText(com.raldeto.ufs.lib.R.id.tv_content, it.briefIntro)
                    helper.setGone(R.id.iv_lock, it.lock)
                    val studyStatus = StudyStatusEnum.check(it.studyStatus)
                    // Uses the same rule as unit headers, with the lock taking priority over study
                    // status.
                    if (it.lock) {
                        helper.setImageResource(R.id.iv_status, R.drawable.icon_lock_orange)
                    } else {
                        when (studyStatus) {
                            StudyStatusEnum.NONE,
                            StudyStatusEnum.PROCESSING -> {
                                helper.setImageResource(R.id.iv_status, R.drawable.icon_study_none)
                            }
                            StudyStatusEnum.FINISH -> {
                                helper.setImageResource(R.id.iv_status, R.drawable.icon_study_done)
                            }
                        }
                    }
                    val iv = helper.getView<ImageView>(R.id.iv_pic)
                    GlideApp.with(iv).load(it.pic)
                        .centerCrop()
                        .centerCrop()
                        .into(iv)
                }
            }

            CourseItemTypeEnum.OFFLINE.type -> {
                // Registers the button as a child click, so the host's child-click listener, not
                // this adapter, decides what entering the class does.
                helper.addOnClickListener(R.id.btn_enter_into)
                (item as CourseClassesInfoDto).let {
                    // A missing class object or status counts as 0, so that row shows as not yet
                    // open, with the button disabled.
                    val btnEnter = helper.getView<Button>(R.id.btn_enter_into)
                    // Class status 4 means the class is open; below is not yet open, above is closed
                    if ((it.classObj?.classStatus ?: 0) < 4) {
                        helper.setImageResource(R.id.iv_status, R.drawable.icon_lock_orange)
                        btnEnter.text = "课堂未开启"
                        btnEnter.isEnabled = false
                    } else if ((it.classObj?.classStatus ?: 0) > 4) {
                        helper.setImageResource(R.id.iv_status, R.drawable.icon_lock_orange)
                        btnEnter.text = "课堂已关闭"
                        btnEnter.isEnabled = false
                    } else {
                        // Resource 0 clears the icon. This is needed because a recycled view may
                        // still show the lock from an earlier row.
                        helper.setImageResource(R.id.iv_status, 0)
                        btnEnter.text = "进入课堂"
                        btnEnter.isEnabled = true
                    }
                    // Missing dates are passed to TimeUtils.format as 0 rather than being left
                    // blank.
                    helper.setText(
                        R.id.tv_start_time,
                        TimeUtils.format(it.classObj?.startDate ?: 0, "yyyy-MM-dd")
                    )
                    helper.setText(
                        R.id.tv_end_time,
                        TimeUtils.format(it.classObj?.endDate ?: 0, "yyyy-MM-dd")
                    )
                    // Shows the first session's start and end as one range, for example 09:00 -
                    // 11:30.
                    helper.setText(
                        R.id.tv_begins,
                        "${
                            TimeUtils.format(
                                it.classObj?.firstStartTime ?: 0,
                                "HH:mm"
                            )
                        } - ${
                            TimeUtils.format(
                                it.classObj?.firstEndTime ?: 0,
                                "HH:mm"
                            )
                        }"
                    )
                    helper.setText(R.id.tv_site, it.classObj?.city)
                    helper.setText(R.id.tv_meeting, it.classObj?.trainPlace)
                    helper.setText(R.id.tv_address, it.classObj?.trainAddress ?: null)
                }
            }

            CourseItemTypeEnum.OFFLINE_DONE.type -> {
                // Both buttons are child clicks, handled by the host's child-click listener.
                helper.addOnClickListener(R.id.btn_remark)
                helper.addOnClickListener(R.id.btn_review)
                (item as CourseClassesInfoDto).let {
                    // The lock here comes from the unit the classroom belongs to, not from the
                    // class itself.
                    if (it.unitDto.lock) {
                        helper.setImageResource(R.id.iv_status, R.drawable.icon_lock_orange)
                    } else {
                        helper.setImageResource(R.id.iv_status, 0)
                    }
                    // The date range comes from classMembersObj, unlike the open-class row, which
                    // uses classObj dates.
                    helper.setText(
                        R.id.tv_time,
                        "${
                            TimeUtils.format(
                                it.classMembersObj?.startDate ?: 0,
                                "yyyy-MM-dd"
                            )
                        } - ${
                            TimeUtils.format(
                                it.classMembersObj?.endDate ?: 0,
                                "yyyy-MM-dd"
                            )
                        }"
                    )
                    helper.setText(R.id.tv_site, it.classObj?.city ?: null)
                    // Both ratings fall back to 0 stars when classMembersObj is missing. The
                    // values are set directly as star counts, without scaling.
                    helper.getView<AppCompatRatingBar>(R.id.rating_bar_attend).rating =
                        it.classMembersObj?.attendanceRate ?: 0.0f
                    helper.getView<AppCompatRatingBar>(R.id.rating_bar_joining).rating =
                        it.classMembersObj?.liveness ?: 0.0f
                }
            }
        }
    }
}
