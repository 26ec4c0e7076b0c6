/*
 * Maps a type string to its survey question kind, with SINGLE as the fallback when nothing
 * matches.
 */
package com.raldeto.ufs.ui.course.ware.survey

enum class SurveyQuestionTypeEnum(val desc: String) {
    SINGLE("single"),
    MULTIPLE("multiple"),
    MARK("mark"),
    SUBJECTIVE("subjective"),
    TITLE("title");

    companion object {

        fun check(desc: String): SurveyQuestionTypeEnum {
            var type: SurveyQuestionTypeEnum? = null
            values().forEach {
                if (it.desc == desc) {
                    type = it
                }
            }
            // An unknown string such as "rating" matches no desc and returns SINGLE.
            return type ?: SINGLE
        }
    }

}
