/*
 * Binds learning-task rows in three independent passes over the item. The course type picks the
 * label text and colors. The status picks the status text and whether the force marker shows. The
 * target type picks the title and which of the icon, the remaining-time text and the progress bar
 * are visible. Views are recycled, and a pass that matches no known value touches nothing, so
 * those views keep whatever the previous bind left. The row number and progress are set last for
 * every item.
 */
package com.raldeto.ufs.ui.task

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.GlideApp
import com.raldeto.ufs.R
import com.raldeto.ufs.data.TaskStatusType
import com.raldeto.ufs.data.TaskTargetType
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.ui.course.CourseTypeEnum

class LearningTaskAdapter(
        layoutResId: Int,
        data: MutableList<LearningTaskDto>?) :
        BaseQuickAdapter<LearningTaskDto, BaseViewHolder>(layoutResId, data) {

    constructor(data: MutableList<LearningTaskDto>?) : this(R.layout.item_learning_task, data)

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: LearningTaskDto) {
        val textState = helper.getView<TextView>(R.id.tv_project_name)
        val rootLayout = helper.getView<ConstraintLayout>(R.id.root_layout)
        val viewLine = helper.getView<TextView>(R.id.view_line)
        val imgPhoto = helper.getView<ImageView>(R.id.iv_photo)
        val textTime = helper.getView<TextView>(R.id.tv_remaining_time)
        val progressBar = helper.getView<ProgressBar>(R.id.pb_task)
        // Rows alternate background by adapter position: positions 0, 2 and 4 get white, and
        // positions 1, 3 and 5 get the other color, giving a striped list.
        if (helper.adapterPosition % 2 == 0) {
            rootLayout?.run { setBackgroundResource(R.color.white) }
        } else {
            rootLayout?.run { setBackgroundResource(R.color.color_FFFAFAFA) }
        }
        // The course type sets the badge text and shape, the line color, the progress drawable and
        // the image tint. BASIC and SENIOR share colors and differ only in label. A null type, or
        // one for which check returns null, skips all of this.
        item.programType?.run {
            CourseTypeEnum.check(this)?.run {
                when (this) {
                    CourseTypeEnum.BASIC -> {
                        textState?.run { setBackgroundResource(R.drawable.task_item_type_shape_ff7733) }
                        viewLine?.run { setBackgroundResource(R.color.color_FFFF7733) }
                        textState.text = "新手宝典"
                        progressBar?.run {
                            progressDrawable = ContextCompat.getDrawable(
                                    mContext, R.drawable.task_item_progress_ff7733)
                        }
                        // The tint stays on the image view, so an icon loaded later in this method
                        // is drawn in the course color.
                        imgPhoto.setColorFilter(ContextCompat.getColor(
                                mContext, R.color.color_orange), PorterDuff.Mode.SRC_IN)
                    }
                    CourseTypeEnum.SENIOR -> {
                        textState?.run { setBackgroundResource(R.drawable.task_item_type_shape_ff7733) }
                        viewLine?.run { setBackgroundResource(R.color.color_FFFF7733) }
                        textState.text = "E课堂"
                        progressBar?.run {
                            progressDrawable = ContextCompat.getDrawable(
                                    mContext, R.drawable.task_item_progress_ff7733)
                        }
                        imgPhoto.setColorFilter(ContextCompat.getColor(
                                mContext, R.color.color_orange), PorterDuff.Mode.SRC_IN)
                    }
                    CourseTypeEnum.MOGUL -> {
                        textState?.run { setBackgroundResource(R.drawable.task_item_type_shape_ecb96c) }
                        viewLine?.run { setBackgroundResource(R.color.color_FFECB96C) }
                        textState.text = "大咖讲堂"
                        progressBar?.run {
                            progressDrawable = ContextCompat.getDrawable(
                                    mContext, R.drawable.task_item_progress_ecb96c)
                        }
                        imgPhoto.setColorFilter(ContextCompat.getColor(
                                mContext, R.color.color_amber), PorterDuff.Mode.SRC_IN)
                    }
                    CourseTypeEnum.OFFLINE -> {
                        textState?.run { setBackgroundResource(R.drawable.task_item_type_shape_blue) }
                        viewLine?.run { setBackgroundResource(R.color.color_blue) }
                        textState.text = "线下面授"
                        progressBar?.run {
                            progressDrawable = ContextCompat.getDrawable(
                                    mContext, R.drawable.task_item_progress_blue)
                        }
                        imgPhoto.setColorFilter(ContextCompat.getColor(
                                mContext, R.color.color_blue), PorterDuff.Mode.SRC_IN)
                    }
                    else -> {

                    }
                }
            }
        }
        // The status picks the text shown in tv_status; the three dated cases put the label and
        // the date on separate lines.
        item.status?.run {
            TaskStatusType.check(this)?.run {
                when (this) {
                    TaskStatusType.ING -> {
                        // A null time leaves the date empty.
                        helper.setText(R.id.tv_status, "开始时间：\n${item.time?.toLong()?.let { TimeUtils.format(it, "MM月dd日") } ?: ""}")
                        // setGone with false hides the force marker; only FORCE passes true to
                        // show it.
                        helper.setGone(R.id.iv_force, false)
                    }
                    TaskStatusType.START -> {
                        helper.setText(R.id.tv_status, "正在进行")
                        helper.setGone(R.id.iv_force, false)
                    }
                    TaskStatusType.END -> {
                        helper.setText(R.id.tv_status, "截止时间：\n${item.time?.toLong()?.let { TimeUtils.format(it, "MM月dd日") } ?: ""}")
                        helper.setGone(R.id.iv_force, false)
                    }
                    TaskStatusType.FORCE -> {
                        helper.setGone(R.id.iv_force, true)
                        helper.setText(R.id.tv_status, "开始时间：\n${item.time?.toLong()?.let { TimeUtils.format(it, "MM月dd日") } ?: ""}")
                    }
                    else -> {

                    }
                }
            }
        }
        // The target type sets the title and picks one of two layouts. A course shows the
        // remaining-time text and the progress bar with no icon. Assessments, tests, surveys and
        // join confirmations hide both and load an icon. A null or unknown type changes neither.
        when (item.targetType?.let { TaskTargetType.check(it) }) {
            TaskTargetType.WARE -> {
                helper.setText(R.id.tv_task_title, "学习课程")
                imgPhoto.visibility = View.GONE
                textTime.visibility = View.VISIBLE
                progressBar.visibility = View.VISIBLE
            }
            // ASSESSMENT and TEST share one branch and the same title prefix, followed by the
            // target name.
            TaskTargetType.ASSESSMENT, TaskTargetType.TEST -> {
                helper.setText(R.id.tv_task_title, "考试: ${item.targetName}")
                imgPhoto.visibility = View.VISIBLE
                // Glide loads into the reused image view, replacing any icon from the row's
                // earlier bind.
                GlideApp.with(mContext).load(R.drawable.icon_exam_orange).into(imgPhoto)
                textTime.visibility = View.GONE
                progressBar.visibility = View.GONE
            }
            TaskTargetType.SURVEY -> {
                helper.setText(R.id.tv_task_title, "调查问卷: ${item.targetName}")
                imgPhoto.visibility = View.VISIBLE
                GlideApp.with(mContext).load(R.drawable.icon_exam_orange).into(imgPhoto)
                textTime.visibility = View.GONE
                progressBar.visibility = View.GONE
            }
            TaskTargetType.CONFIRM_JOIN -> {
                helper.setText(R.id.tv_task_title, "确认参加")
                imgPhoto.visibility = View.VISIBLE
                GlideApp.with(mContext).load(R.drawable.icon_learn_finish_blue).into(imgPhoto)
                textTime.visibility = View.GONE
                progressBar.visibility = View.GONE
            }
            else->{}
        }
        // The index is shown one-based on the line view, so position 0 reads 1; this text sits on
        // top of the background color set above.
        helper.setText(R.id.view_line, (helper.adapterPosition + 1).toString())
        helper.setText(R.id.tv_project_title, item.programName)
        // studyPercent is treated as a fraction, and toInt truncates, so 0.456 gives 45 and the
        // text reads 进度45%. The text is set even when the target type has hidden it.
        val percent = (item.studyPercent * 100).toInt()
        val time = "进度${percent}%"
        textTime?.run { text = time }
        // Any value above zero gives the truncated percent, so 0.005 gives 0. Zero or below sets
        // the bar to 0 explicitly, replacing the progress a recycled bar still holds.
        if (item.studyPercent > 0) {
            progressBar.progress = percent
        } else {
            progressBar.progress = 0
        }
    }
}
