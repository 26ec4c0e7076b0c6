/*
 * Maps integer coaching status codes to constants that carry display text.
 */
package com.raldeto.ufs.ui.coach

/**
 * 辅导状态
 */
enum class CoachStatusEnum(val type: Int, val desc: String) {
    /**
     * 没有辅导
     */
    NONE(1, "未进行"),

    /**
     * 已完成
     */
    DONE(2, "已完成"),

    /**
     * 已删除
     */
    DELETE(3, ""),

    /**
     * 待辅导
     */
    ING(4, "待辅导"),

    /**
     * 特殊情况
     */
    SPECIAL(5, ""),

    /**
     * 超时
     */
    TIME_OUT(6, "未进行")
    ;

    companion object {

        /**
         * Scans all six values in order and returns the first whose type matches: check(4) gives
         * ING, while an unknown code such as 7 gives null.
         */
        fun check(type: Int): CoachStatusEnum? {
            for (status in values()) {
                if (type == status.type) {
                    return status
                }
            }
            return null
        }

    }
}
