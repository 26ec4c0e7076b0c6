/*
 * Maps study state strings to constants, and check falls back to NONE for null or unknown states.
 */
package com.raldeto.ufs.ui.course

/**
 * @description: 学习状态
 */
enum class StudyStatusEnum(val state: String, val desc: String) {
    NONE("none", "未开始"),
    PROCESSING("processing", "学习中"),
    CANCEL("cancel", "已取消"),
    FINISH("finish", "已完成");

    companion object {
        fun check(state: String?): StudyStatusEnum {
            return values().find {
                it.state == state
            } ?: NONE
        }
    }
}
