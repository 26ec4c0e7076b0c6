/*
 * Pairs each numeric template type with a raw resource and a display title, and check turns a
 * number back into its entry.
 */
package com.raldeto.ufs.ui.coach.template

import androidx.annotation.RawRes

import com.raldeto.ufs.R

/**
 * All templateType values are distinct, so check never meets two matches; declaration order is not
 * numeric order, e.g. INSPECT (6) comes after HIGH_COACH (7).
 */
enum class TemplateTypeEnum(val templateType: Long, @RawRes val raw: Int, val title: String) {

    OFS_HOME(3, R.raw.template_ofs_home, "OFS销售技巧辅导表—用家"),
    OFS_WHOLESALE(4, R.raw.template_ofs_wholesale, "OFS销售技巧辅导表—批发"),
    SUPER_COACH(5, R.raw.template_super_coach, "超级辅导报告"),

    HIGH_COACH(7, R.raw.template_high_coach, "高级辅导"),

    INSPECT(6, R.raw.template_inspect, "检查"),

    OFS_HOME_TR(11, R.raw.template_ofs_home_tr, "OFS销售技巧辅导表—用家"),
    /**
     * Online entries reuse the raw resource and title of an offline entry and differ only in the
     * number, so 11 and 28 lead to the same template data.
     */
    OFS_HOME_TR_ONLINE(28, R.raw.template_ofs_home_tr, "OFS销售技巧辅导表—用家"),

    OFS_WHOLESALE_TR(12, R.raw.template_ofs_wholesale_tr, "OFS销售技巧辅导表—批发"),
    OFS_WHOLESALE_TR_ONLINE(29, R.raw.template_ofs_wholesale_tr, "OFS销售技巧辅导表—批发"),

    COACH_DSR(8, R.raw.template_dsr, "DSR协同拜访记录"),

    TEA_WHOLESALE(20, R.raw.template_tea_wholesale, "批发队员辅导-TEA"),
    TEA_WHOLESALE_ONLINE(30, R.raw.template_tea_wholesale, "批发队员辅导-TEA"),

    TEA_FOH(21, R.raw.template_tea_foh, "大客户辅导-TEA"),
    TEA_FOH_ONLINE(31, R.raw.template_tea_foh, "大客户辅导-TEA"),

    KA(22, R.raw.template_ka, "LCA实地辅导报告"),
    KA_ONLINE(32, R.raw.template_ka, "LCA实地辅导报告"),

    DIALOGUE_OFFLINE(26, R.raw.template_dialogue, "关键对话"),
    DIALOGUE_ONLINE(36, R.raw.template_dialogue, "关键对话"),

    MENTOR_OFFLINE(25, R.raw.template_mentor, "敏捷导师"),
    MENTOR_ONLINE(34, R.raw.template_mentor, "敏捷导师"),

    OFS_HOME_ONLINE(37, R.raw.template_ofs_home, "OFS销售技巧辅导表—用家"),
    OFS_WHOLESALE_ONLINE(38, R.raw.template_ofs_wholesale, "OFS销售技巧辅导表—批发"),
    SUPER_COACH_ONLINE(40, R.raw.template_super_coach, "超级辅导报告"),

    ;

    /**
     * check searches values() linearly: check(28) returns OFS_HOME_TR_ONLINE, while check(99) and
     * check(3) both return OFS_HOME, so the result alone cannot tell an unknown type from type 3.
     */
    companion object {
        /** Falls back to OFS_HOME for unknown template types. */
        fun check(templateType: Long): TemplateTypeEnum =
            values().firstOrNull { templateType == it.templateType } ?: OFS_HOME
    }
}
