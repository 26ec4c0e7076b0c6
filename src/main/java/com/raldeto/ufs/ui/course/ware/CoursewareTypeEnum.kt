/*
 * Maps courseware type strings to constants, with check doing the lookup.
 */
package com.raldeto.ufs.ui.course.ware

enum class CoursewareTypeEnum(val type: String, val desc: String) {

    VIDEO("video", "视频"),
    EXAM("test", "考试"),
    HTML("html", "HTML"),
    PDF("pdf", "PDF"),
    SURVEY("survey", "问卷"),
    SPECIAL_SURVEY("special_survey", "问卷");

    companion object {

        /**
         * 校验类型，未匹配时返回PDF
         */
        fun check(type: String): CoursewareTypeEnum {
            // Matching is exact and case-sensitive, for example "test" gives EXAM, while "Video"
            // or an empty string falls back to PDF.
            return values().find { type == it.type } ?: PDF
        }

    }

}
