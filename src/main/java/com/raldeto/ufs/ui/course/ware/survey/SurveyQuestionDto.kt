/*
 * Wraps a survey question with its options so a multi-type list adapter can pick a row layout from
 * the question's type.
 */
package com.raldeto.ufs.ui.course.ware.survey

import com.chad.library.adapter.base.entity.MultiItemEntity

data class SurveyQuestionDto (
        val options: List<SurveyQuestionOptionsDto>? = null,
        val quesObj: SurveyQuestionTitleDto,
        var facultyId: Long? = null
        ): MultiItemEntity {

    var checkedSet: HashSet<String>? = null

    /**
     * Maps the type from SurveyQuestionTypeEnum.check to view types 0 to 5, with subjective
     * questions split by quesObj.questionType into 3 and 4.
     */
    override fun getItemType(): Int {
        val sqte = SurveyQuestionTypeEnum.check(quesObj.type)

        if (sqte == SurveyQuestionTypeEnum.SINGLE) {
            return 0
        }

        if (sqte == SurveyQuestionTypeEnum.MULTIPLE) {
            return 1
        }

        if (sqte == SurveyQuestionTypeEnum.MARK) {
            return 2
        }

        if (sqte == SurveyQuestionTypeEnum.SUBJECTIVE && quesObj.questionType == 0) {
            return 3
        }

        if (sqte == SurveyQuestionTypeEnum.SUBJECTIVE && quesObj.questionType == 1) {
            return 4
        }

        if (sqte == SurveyQuestionTypeEnum.TITLE) {
            return 5
        }

        // Any unmatched case, including a subjective question with another questionType, falls
        // back to 0, the same view type as single choice.
        return 0
    }

}
