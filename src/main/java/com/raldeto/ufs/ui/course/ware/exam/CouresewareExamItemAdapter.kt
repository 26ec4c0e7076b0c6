/*
 * Binds the options of one question, each with a letter label, its text and a state icon. The
 * parent adapter sets checkFun and typeEnum before the options bind. typeEnum and the course type
 * pick the drawable, and checkFun's result picks its level.
 */
package com.raldeto.ufs.ui.course.ware.exam

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.ui.course.CourseTypeEnum

class CouresewareExamItemAdapter(val courseTypeEnum: CourseTypeEnum) :
    BaseQuickAdapter<AssQuestionOptionsDto, BaseViewHolder>(R.layout.item_coureseware_exam_item, ArrayList()) {

    /**
     * This must be assigned before the first bind, or the lateinit access throws.
     */
    lateinit var checkFun: (id: Long, correct: Boolean) -> ExamOptionCheckEnum
    var isCheck = false
    var typeEnum = AssQuestionTypeEnum.SINGLE

    private val index = arrayOf(
        "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
        "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
    )

    override fun convert(helper: BaseViewHolder, item: AssQuestionOptionsDto) {
        val position = helper.adapterPosition
        // Positions 0 to 25 map to "A." through "Z.", so 2 gives "C.", and position 26 or beyond
        // shows "*".
        val str = if (position > index.size - 1) {
            "*"
        } else {
            val s = String.format("%s.", index[position])
            s
        }
        helper.setText(R.id.tv_index, str)
        helper.setText(R.id.tv_option, item.answerObj?.content)

        val imgOptin = helper.getView<ImageView>(R.id.img_option)
        // MOGUL uses amber, OFFLINE uses blue, and every other course type uses orange.
        if (typeEnum == AssQuestionTypeEnum.SINGLE) {
            imgOptin.setImageResource(
                when (courseTypeEnum) {
                    CourseTypeEnum.MOGUL -> R.drawable.level_icon_ass_single_amber
                    CourseTypeEnum.OFFLINE -> R.drawable.level_icon_ass_single_blue
                    else -> R.drawable.level_icon_ass_single_orange
                }
            )
        } else {
            imgOptin.setImageResource(
                when (courseTypeEnum) {
                    CourseTypeEnum.MOGUL -> R.drawable.level_icon_ass_multiple_amber
                    CourseTypeEnum.OFFLINE -> R.drawable.level_icon_ass_multiple_blue
                    else -> R.drawable.level_icon_ass_multiple_orange
                }
            )
        }
        // The option's id and correctness decide the level shown within the chosen drawable.
        imgOptin.setImageLevel(checkFun(item.answerObj!!.answerId, item.correct).level)
    }
}
