/*
 * String constants naming which search context a query belongs to. Callers compare them by value,
 * so each string must stay distinct.
 */
package com.raldeto.ufs.data

/**
 * The values are const and therefore inlined at call sites, so changing one requires recompiling
 * every user.
 */
object SearchType {

    //历史搜索
    const val DEFAULT = "default"

    //首页-收藏-培训课程-搜索
    const val E_COURSE = "e_course"

    //首页-收藏-案例中心-搜索
    const val CASE_CENTER = "case_center"

    //首页-收藏-活动访谈-搜索
    const val ACTIVITIES = "activities"

    //首页-收藏-线下课程-搜索
    const val OFFLINE_COURSE = "offline_course"

    //首页-收藏-本级-搜索
    const val SUBORDINATE = "subordinate"

    //首页-收藏-直属下级-搜索
    const val LEADER_COURSE = "leader_course"

    //首页-收藏-无-搜索
    const val COLLECTION = "collection"

    //首页-知识根据-问答库，知识库，法规文化，WOW库
    const val QUESTION = "question"

    //搜索下属-直属下级，加码排名，学习记录，认证情况，直属上级，全员
    const val FORMULA = "formula"

    //只能搜下面可见
    //当前搜索下属-下级在线学习
    const val ABILITY_SUBORDINATE = "ability_subordinate"

    //当前搜索下级学习记录
    const val STUDY_RECORD = "study_record"
}
