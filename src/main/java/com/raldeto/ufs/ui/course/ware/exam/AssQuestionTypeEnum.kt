/*
 * Maps question type strings to single or multiple choice, each with a display label.
 */
package com.raldeto.ufs.ui.course.ware.exam

enum class AssQuestionTypeEnum(val type: String, val desc: String) {
    SINGLE("single", "单选题"),
    MULTIPLE("multiple", "多选题");

    companion object {
        /**
         * Any string that matches no entry, such as "judge", falls back to SINGLE.
         */
        fun check(type: String): AssQuestionTypeEnum {
            return values().firstOrNull {
                it.type == type
            } ?: SINGLE
        }
    }
}
