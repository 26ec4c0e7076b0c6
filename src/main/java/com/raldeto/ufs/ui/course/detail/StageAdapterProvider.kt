/*
 * Builds the stage list adapter: each row gets a share of the screen width, is marked selected
 * when it matches the activity's mSelectPosition, and shows a lock, a done icon or a percentage by
 * course type, course status and stage status. Tapping a stage moves mSelectPosition and the view
 * pager to the same index, so stages and pages must line up one to one.
 */
package com.raldeto.ufs.ui.course.detail

import androidx.viewpager.widget.ViewPager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.lib.tools.DisplayUtil
import com.raldeto.ufs.lib.utils.Tools
import com.raldeto.ufs.ui.course.CourseTypeEnum
import com.raldeto.ufs.ui.course.StudyStatusEnum

internal class StageAdapterProvider(private val activity: CourseDetailActivity) : () -> BaseQuickAdapter<StageDto, BaseViewHolder> {
    override fun invoke(): BaseQuickAdapter<StageDto, BaseViewHolder> {


        return object : BaseQuickAdapter<StageDto, BaseViewHolder>(R.layout.item_course_stage, arrayListOf()) {
            override fun convert(helper: BaseViewHolder, item: StageDto) {

                val view = helper.itemView
                val layoutParams = view.layoutParams
                // Up to four stages split the full width, and more get a quarter each: 1080px
                // gives 360px for 3 stages and 270px for 6; itemCount is at least one while a row
                // binds.
                layoutParams.width = DisplayUtil.getScreenWidthPx(mContext) / if (itemCount > 4) 4 else itemCount
                view.layoutParams = layoutParams
                view.isSelected = helper.adapterPosition == activity.mSelectPosition
                helper.setText(R.id.tv_stage_num, item.stageName)

                // 阶段的状态
                val stageStudyStatusEnum = StudyStatusEnum.check(item.studyStatus)
                val checkStatus = StudyStatusEnum.check(activity.mViewModel.courseDetailDto?.studyStatus)

                // The first matching branch wins; if none matches, the row keeps its current
                // visibility and content.
                when {
                    // 非线下课程，阶段未解锁
                    activity.mViewModel.courseTypeEnum != CourseTypeEnum.OFFLINE && (item.lock || stageStudyStatusEnum == StudyStatusEnum.NONE) -> {
                        helper.setGone(R.id.tv_stage_progress, false)
                        helper.setGone(R.id.iv_stage_pic, true)
                        helper.setImageResource(R.id.iv_stage_pic, R.drawable.icon_lock_orange)
                    }
                    // 线下课程未完成，阶段未解锁
                    activity.mViewModel.courseTypeEnum == CourseTypeEnum.OFFLINE && (checkStatus != StudyStatusEnum.FINISH) && (item.lock || stageStudyStatusEnum == StudyStatusEnum.NONE) -> {
                        helper.setGone(R.id.tv_stage_progress, false)
                        helper.setGone(R.id.iv_stage_pic, true)
                        helper.setImageResource(R.id.iv_stage_pic, R.drawable.icon_lock_orange)
                    }
                    // 线下 课程完成，阶段未完成 显示进度文本
                    activity.mViewModel.courseTypeEnum == CourseTypeEnum.OFFLINE && (checkStatus == StudyStatusEnum.FINISH && stageStudyStatusEnum != StudyStatusEnum.FINISH) -> {
                        helper.setGone(R.id.tv_stage_progress, true)
                        helper.setGone(R.id.iv_stage_pic, false)
                        helper.setText(R.id.tv_stage_progress, Tools.addPercent(item.studyPercent * 100))
                    }
                    // 学习中
                    stageStudyStatusEnum == StudyStatusEnum.PROCESSING -> {
                        helper.setGone(R.id.tv_stage_progress, true)
                        helper.setGone(R.id.iv_stage_pic, false)
                        helper.setText(R.id.tv_stage_progress, Tools.addPercent(item.studyPercent * 100))
                    }
                    // 学习完成
                    stageStudyStatusEnum == StudyStatusEnum.FINISH -> {
                        helper.setGone(R.id.tv_stage_progress, false)
                        helper.setGone(R.id.iv_stage_pic, true)
                        helper.setImageResource(R.id.iv_stage_pic, R.drawable.icon_study_done)
                    }
                }

            }
        }.apply {
            setOnItemClickListener { adapter, view, position ->

                activity.mSelectPosition = position
                activity.findViewById<ViewPager>(R.id.view_pager).currentItem = position
                // Rebinds every row, since convert reads mSelectPosition to set selection,
                // clearing the old one.
                this.notifyDataSetChanged()
            }
        }
    }
}
