/*
 * Binds one courseware entry to a detail row. convert maps the item's raw study status and type to
 * enums and uses them to pick the status icon and label. It then chooses which action widgets
 * show, and their text, from the lock flag, the type, the status and, for exams, the assessment
 * scores. Finally it fills either the exam rules or the courseware introduction, registers child
 * clicks and loads the background picture.
 */
package com.raldeto.ufs.ui.course.ware

import android.text.Html
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.GlideApp
import com.raldeto.ufs.R
import com.raldeto.ufs.ui.course.StudyStatusEnum

/**
 * status_bar_height is the top padding, in pixels, applied to the status frame on each bind.
 */
class CoursewareDetailAdapter(private val status_bar_height: Int) :
    BaseQuickAdapter<CoursewareDto, BaseViewHolder>(R.layout.item_coureware_detail, ArrayList()) {

    override fun convert(helper: BaseViewHolder, item: CoursewareDto) {
        // This is set on every bind rather than once, since rows are recycled.
        helper.getView<FrameLayout>(R.id.fl_status).setPadding(0, status_bar_height, 0, 0)
        val sse = StudyStatusEnum.check(item.studyStatus)
        val cte = CoursewareTypeEnum.check(item.type)
        // Statuses that match none of the three cases fall back to the same icon and text as NONE.
        when (sse) {
            StudyStatusEnum.NONE -> {
                helper.setImageResource(R.id.iv_status, R.drawable.icon_study_none)
                helper.setText(R.id.tv_status, R.string.study_none)
            }
            StudyStatusEnum.PROCESSING -> {
                helper.setImageResource(R.id.iv_status, R.drawable.icon_study_progressing)
                helper.setText(R.id.tv_status, R.string.study_progressing)
            }
            StudyStatusEnum.FINISH -> {
                helper.setImageResource(R.id.iv_status, R.drawable.icon_study_done)
                helper.setText(R.id.tv_status, R.string.study_done)
            }
            else -> {
                helper.setImageResource(R.id.iv_status, R.drawable.icon_study_none)
                helper.setText(R.id.tv_status, R.string.study_none)
            }
        }
        helper.setText(R.id.tv_tag, cte.desc)
        helper.setText(R.id.tv_name, item.content)

        // In BaseViewHolder.setGone the boolean means visible (true) or gone (false). Each branch
        // below sets the same group of views so a recycled row does not keep another item's state:
        // the state icon, the label, the enabled flag, the last-score text and the two start
        // buttons.
        val tvState2 = helper.getView<TextView>(R.id.tv_state_2)
        // A locked item shows the orange lock icon and a disabled "cannot enter" label whatever
        // its type. The type checks below apply only to unlocked items.
        if (item.lock) {
            helper.setGone(R.id.iv_state_2, true)
            helper.setImageResource(R.id.iv_state_2, R.drawable.icon_lock_orange)
            helper.setText(R.id.tv_state_2, "无法进入")
            tvState2.isEnabled = false
            helper.setGone(R.id.tv_last, false)
            helper.setGone(R.id.btn_start, true)
            helper.setGone(R.id.btn_start_h5, false)
        } else {
            if (cte == CoursewareTypeEnum.PDF || cte == CoursewareTypeEnum.VIDEO) {
                helper.setGone(R.id.iv_state_2, false)
                helper.setText(R.id.tv_state_2, "开始学习")
                tvState2.isEnabled = true
                helper.setGone(R.id.tv_last, false)
                helper.setGone(R.id.btn_start, true)
                helper.setGone(R.id.btn_start_h5, false)
            } else if (cte == CoursewareTypeEnum.HTML) {
                helper.setGone(R.id.iv_state_2, false)
                helper.setText(R.id.tv_state_2, "开始学习")
                tvState2.isEnabled = true
                helper.setGone(R.id.tv_last, false)
                helper.setGone(R.id.btn_start, false)
                helper.setGone(R.id.btn_start_h5, true)
                val tvStatus = helper.getView<TextView>(R.id.tv_h5_status)
                val ivStatus = helper.getView<ImageView>(R.id.iv_h5_status)
                if (item.htmlRecordDto == null) {
                    tvStatus.text = "开始学习"
                    ivStatus.setImageResource(R.drawable.icon_activities_h5_none)
                } else if (item.htmlRecordDto?.isFinished == 0) {
                    // Html.fromHtml turns the br and small tags into a line break and smaller
                    // text.
                    tvStatus.text =
                        Html.fromHtml("开始学习<br><small>当前进度${item.htmlRecordDto?.finishedCount}/${item.htmlRecordDto?.totalCount}</small>")
                    ivStatus.setImageResource(R.drawable.icon_activities_h5_ing)
                } else if (item.htmlRecordDto?.isFinished == 1) {
                    tvStatus.text =
                        Html.fromHtml("开始学习<br><small>当前进度${item.htmlRecordDto?.finishedCount}/${item.htmlRecordDto?.totalCount}</small>")
                    ivStatus.setImageResource(R.drawable.icon_activities_h5_done)
                }
            } else if (cte == CoursewareTypeEnum.SURVEY && item.studyStatus == StudyStatusEnum.FINISH.state) {
                helper.setGone(R.id.iv_state_2, false)
                helper.setText(R.id.tv_state_2, "查看问卷")
                tvState2.isEnabled = true
                helper.setGone(R.id.tv_last, false)
                helper.setGone(R.id.btn_start, true)
                helper.setGone(R.id.btn_start_h5, false)
            } else if (cte == CoursewareTypeEnum.SURVEY) {
                helper.setGone(R.id.iv_state_2, false)
                helper.setText(R.id.tv_state_2, "填写问卷")
                tvState2.isEnabled = true
                helper.setGone(R.id.tv_last, false)
                helper.setGone(R.id.btn_start, true)
                helper.setGone(R.id.btn_start_h5, false)
            } else if (cte == CoursewareTypeEnum.EXAM && sse == StudyStatusEnum.FINISH && item.assessment != null && item.assessment.finalScore >= item.assessment.passingScore) {
                helper.setGone(R.id.iv_state_2, false)
                helper.setText(R.id.tv_state_2, "核对答案")
                tvState2.isEnabled = true
                // The last-score text is always set but shown only for a score above zero.
                helper.setGone(R.id.tv_last, item.assessment.finalScore > 0)
                helper.setText(R.id.tv_last, "上次成绩:" + item.assessment.finalScore)
                helper.setGone(R.id.btn_start, true)
                helper.setGone(R.id.btn_start_h5, false)
            } else if (cte == CoursewareTypeEnum.EXAM && item.assessment != null && (sse != StudyStatusEnum.FINISH || item.assessment.finalScore < item.assessment.passingScore)) {
                helper.setGone(R.id.iv_state_2, false)
                helper.setText(R.id.tv_state_2, "开始答卷")
                tvState2.isEnabled = true
                helper.setGone(R.id.tv_last, item.assessment.finalScore > 0)
                helper.setText(R.id.tv_last, "上次成绩:" + item.assessment.finalScore)
                helper.setGone(R.id.btn_start, true)
                helper.setGone(R.id.btn_start_h5, false)
            } else if (cte == CoursewareTypeEnum.EXAM) {
                helper.setGone(R.id.iv_state_2, false)
                helper.setText(R.id.tv_state_2, "开始答卷")
                tvState2.isEnabled = true
                helper.setGone(R.id.tv_last, false)
                helper.setGone(R.id.btn_start, true)
                helper.setGone(R.id.btn_start_h5, false)
            }
        }

        // This depends only on type and assessment, not on the lock flag. For maxScore 100,
        // passingScore 60, randomNum 20 and timesLimited 30, the text shows 总分:100    合格:60, then
        // 题目数量: 20, then 时间限制: 30分钟 on separate lines.
        if (cte == CoursewareTypeEnum.EXAM && item.assessment != null) {
            helper.setGone(R.id.tv_rule_title, true)
            helper.setGone(R.id.tv_rule, true)
            helper.setText(
                R.id.tv_rule,
                "总分:" + item.assessment.maxScore + "    合格:" + item.assessment.passingScore + "\n题目数量: " + item.assessment.randomNum + "\n时间限制: " + item.assessment.timesLimited + "分钟"
            )
            helper.setText(R.id.tv_introduce_title, "试卷介绍")
            helper.setText(R.id.tv_introduce, item.assessment.description)
        } else {
            helper.setGone(R.id.tv_rule_title, false)
            helper.setGone(R.id.tv_rule, false)
            helper.setText(R.id.tv_introduce_title, "课件介绍")
            helper.setText(R.id.tv_introduce, item.briefIntro)
        }


        // Taps on these ids go to the adapter's item child click listener, which tells them apart
        // by id.
        helper.addOnClickListener(R.id.btn_start)
        helper.addOnClickListener(R.id.btn_start_h5)
        helper.addOnClickListener(R.id.tv_last)

        val ivBg = helper.getView<ImageView>(R.id.iv_bg)
        // Glide centre-crops item.pic into the background view.
        GlideApp.with(ivBg).load(item.pic).centerCrop().into(ivBg)
    }

}
