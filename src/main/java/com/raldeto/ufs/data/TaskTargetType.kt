/*
 * Maps task target strings to constants. CONFIRM_JOIN uses "confirmjoin", not "confirm_join".
 */
package com.raldeto.ufs.data

enum class TaskTargetType(val type: String) {
    //培训课程
    WARE("ware"),

    //时效性评估，线下考试，线下练习，线下测试
    ASSESSMENT("assessment"),

    //推送问卷
    SURVEY("survey"),
    //测试试卷
    TEST("test"),

    //确认参加任务
    CONFIRM_JOIN("confirmjoin")
    ;

    companion object {
        /**
         * Scans every constant in declaration order and returns the first exact match, or null, so
         * callers must handle unknown types.
         */
        fun check(type: String): TaskTargetType? {
            values().forEach {
                if (it.type == type) {
                    return it
                }
            }
            return null
        }
    }
}
