/*
 * Maps an integer activity state code to one of three labelled entries; check returns END for any
 * code that matches none.
 */
package com.raldeto.ufs.ui.community.activities

enum class ActivitiesStateEnum(
    val state: Int,
    val desc: String
) {
    ING(0, "进行中"),
    NONE(1, "未开始"),
    END(2, "已结束");

    companion object {
        fun check(state: Int): ActivitiesStateEnum {
            values().forEach {
                if (it.state == state) {
                    return it
                }
            }
            return END
        }
    }
}
