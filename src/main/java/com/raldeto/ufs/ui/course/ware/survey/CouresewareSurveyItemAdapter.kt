/*
 * Renders one survey option row: the option text plus a check icon whose drawable is picked from
 * the question type and the course type. Selection is not stored here; on each bind the adapter
 * asks checkFun whether the option's answerId is chosen. Callers must assign checkFun before any
 * row binds, and set typeEnum to choose between single and multiple-choice icons.
 */
package com.raldeto.ufs.ui.course.ware.survey

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.ui.course.CourseTypeEnum

class CouresewareSurveyItemAdapter(val courseTypeEnum: CourseTypeEnum) :
    BaseQuickAdapter<SurveyQuestionOptionsDto, BaseViewHolder>(R.layout.item_coureseware_survey_single_multiple_item, ArrayList()) {

    /**
     * Called with the option's answerId on every bind; binding before it is assigned throws
     * because it is lateinit.
     */
    lateinit var checkFun: (id: Long) -> Boolean
    /**
     * Any value other than SINGLE gets the multiple-choice icon set.
     */
    var typeEnum: SurveyQuestionTypeEnum = SurveyQuestionTypeEnum.SINGLE

    override fun convert(helper: BaseViewHolder, item: SurveyQuestionOptionsDto) {
        helper.setText(R.id.tv_option, item.answerObj.content)
        val imageView = helper.getView<ImageView>(R.id.iv_check)
        if (typeEnum == SurveyQuestionTypeEnum.SINGLE) {
            imageView.setImageResource(
                when (courseTypeEnum) {
                    CourseTypeEnum.MOGUL -> R.drawable.level_icon_ass_single_amber
                    CourseTypeEnum.OFFLINE -> R.drawable.level_icon_ass_single_blue
                    else -> R.drawable.level_icon_ass_single_orange
                }
            )
        } else {
            imageView.setImageResource(
                when (courseTypeEnum) {
                    CourseTypeEnum.MOGUL -> R.drawable.level_icon_ass_multiple_amber
                    CourseTypeEnum.OFFLINE -> R.drawable.level_icon_ass_multiple_blue
                    else -> R.drawable.level_icon_ass_multiple_orange
                }
            )
        }
        // Selection is shown through the drawable level: 1 if checkFun reports this answerId as
        // chosen, 0 otherwise.
        imageView.setImageLevel(if (checkFun(item.answerObj.answerId)) 1 else 0)
    }
}
