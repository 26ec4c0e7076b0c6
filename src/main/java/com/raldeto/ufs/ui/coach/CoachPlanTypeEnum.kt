/*
 * Pairs each numeric plan type code with a display label; the codes skip values, so ordinal and
 * planType differ.
 */
package com.raldeto.ufs.ui.coach

enum class CoachPlanTypeEnum(val planType: Long, val desc: String) {
    SUPER_COACH(1, "超级辅导"),
    COACH(2, "业务教练"),
    COACH_DSR(3, "辅导DSR"),
    HIGH_COACH(4, "高级辅导"),
    INSPECT(5, "检查"),
    PAY_A_VISIT(6, "拜访客户"),
    MEETING(7, "会议"),
    TRAIN(8, "培训"),
    ADMINISTRATIVE(9, "行政工作"),
    VACATION(10, "休假"),
    AGILE_MENTOR(22, "敏捷导师"),
    KEY_DIALOGUE(23, "关键对话"),
    /**
     * Each online entry reuses its offline desc, so only planType tells them apart.
     */
    COACH_ONLINE(26, "业务教练"),
    AGILE_MENTOR_ONLINE(32, "敏捷导师"),
    KEY_DIALOGUE_ONLINE(34, "关键对话"),
    SUPER_COACH_ONLINE(38, "超级辅导")
}
