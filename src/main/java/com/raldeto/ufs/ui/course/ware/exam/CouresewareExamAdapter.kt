/*
 * Lists exam questions, each row showing its type label, its title and a nested list of its
 * options. When isCheck is true, the screen reviews earlier answers: assAnswerList is matched to
 * questions by adapter position, a head icon marks each question right or wrong, and each option's
 * state comes from the stored answer ids. Otherwise the user is answering, and each option's state
 * comes from the question's own checkedSet. Tapping an option edits that checkedSet, redraws the
 * options and hands the whole question list to record.
 */
package com.raldeto.ufs.ui.course.ware.exam

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.ui.course.CourseTypeEnum

class CouresewareExamAdapter(
    private val isCheck: Boolean = false,
    val courseTypeEnum: CourseTypeEnum,
    var assAnswerList: List<AssAnswerDto>? = null,
    val record: (data: MutableList<AssQuestionDto>) -> Unit
) :
    BaseQuickAdapter<AssQuestionDto, BaseViewHolder>(R.layout.item_coureseware_exam, ArrayList()) {

    override fun convert(helper: BaseViewHolder, item: AssQuestionDto) {
        // This bind-time position indexes assAnswerList, and the lambdas below capture it.
        val position = helper.adapterPosition
        // quesObj and options must be non-null here, since !! throws otherwise.
        val type = AssQuestionTypeEnum.check(item.quesObj!!.type)
        helper.setText(R.id.tv_type, type.desc)
        helper.setText(R.id.tv_title, item.quesObj!!.content)

        val imgRight = helper.getView<ImageView>(R.id.img_right)
        //此为头部画正误
        if (isCheck) {
            val answerList = assAnswerList
            // A question with no answer at its position hides the head icon.
            if (answerList != null && position < answerList.size) {
                val answer = answerList[position]
                helper.setGone(R.id.img_right, true)
                // The drawable is a level list, so setImageLevel picks the right or wrong frame
                // within it.
                imgRight.setImageResource(if (courseTypeEnum == CourseTypeEnum.MOGUL) R.drawable.level_icon_ass_single_amber else R.drawable.level_icon_ass_single_orange)
                imgRight.setImageLevel(
                    if (answer.correct) ExamOptionCheckEnum.RIGHT.level else ExamOptionCheckEnum.ERROR.level
                )
            } else {
                helper.setGone(R.id.img_right, false)
            }
        } else {
            helper.setGone(R.id.img_right, false)
        }

        val recyclerView = helper.getView<RecyclerView>(R.id.rv_choice)
        // The inner adapter is created once per row and reused, so every field below is reset on
        // each bind because the row may have shown another question before.
        if (recyclerView.adapter == null) {
            recyclerView.adapter = CouresewareExamItemAdapter(courseTypeEnum)
        }
        val adapter = recyclerView.adapter as CouresewareExamItemAdapter
        adapter.isCheck = isCheck
        adapter.typeEnum = type
        // In review mode: chosen and correct gives RIGHT, chosen and wrong gives ERROR, not chosen
        // but correct gives DEFAULT_RIGHT, and anything else gives DEFAULT.
        adapter.checkFun = { id, correct ->
            if (isCheck) {
                val answer = assAnswerList
                if (answer != null && position < answer.size) {
                    val assAnswerDto = answer[position]
                    val checked = assAnswerDto.answerIds.contains(id.toString())
                    if (checked) {
                        if (correct) {
                            ExamOptionCheckEnum.RIGHT
                        } else {
                            ExamOptionCheckEnum.ERROR
                        }
                    } else {
                        if (correct) {
                            ExamOptionCheckEnum.DEFAULT_RIGHT
                        } else {
                            ExamOptionCheckEnum.DEFAULT
                        }
                    }
                } else {
                    if (correct) {
                        ExamOptionCheckEnum.DEFAULT_RIGHT
                    } else {
                        ExamOptionCheckEnum.DEFAULT
                    }
                }
            } else {
                // While answering, RIGHT only marks a selected option, and a null checkedSet
                // leaves every option at DEFAULT.
                val checkedSet = item.checkedSet
                if (checkedSet?.contains(id.toString()) == true) ExamOptionCheckEnum.RIGHT else ExamOptionCheckEnum.DEFAULT
            }
        }
        // checkFun is assigned before replaceData, so the options bind with this question's rules.
        adapter.replaceData(item.options!!)
        // Here position is the tapped option's index, which shadows the question position.
        adapter.setOnItemClickListener { adapter1, view, position ->
            val dto = adapter1.getItem(position) as AssQuestionOptionsDto
            val id = dto.answerObj!!.answerId.toString()
            // With checkedSet {3}, tapping 5 gives {5} for a single-choice question and {3,5} for
            // a multiple-choice one, and tapping 3 again toggles it out. A null set stores
            // nothing.
            if (type == AssQuestionTypeEnum.SINGLE) {
                item.checkedSet?.clear()
                item.checkedSet?.add(id)
            } else {
                if (item.checkedSet?.contains(id) == true) {
                    item.checkedSet?.remove(id)
                } else {
                    item.checkedSet?.add(id)
                }
            }
            // Every option is redrawn, so a single choice clears its old selection too.
            adapter1.notifyDataSetChanged()
            // record gets the full question list after each tap.
            record(data)
        }
    }
}
