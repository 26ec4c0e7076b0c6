/*
 * Maps task status strings to enum constants through a linear lookup.
 */
package com.raldeto.ufs.data

enum class TaskStatusType(val type: String) {
    ING("ing"),//进行中
    END("end"),//已结束
    START("start"),//未开始
    FORCE("force")//强制
    ;

    companion object {
        /**
         * The match is exact and case-sensitive, so unknown or differently cased input such as
         * "ING" returns null.
         */
        fun check(type: String): TaskStatusType? {
            values().forEach {
                if (it.type == type) {
                    return it
                }
            }
            return null
        }
    }
}
