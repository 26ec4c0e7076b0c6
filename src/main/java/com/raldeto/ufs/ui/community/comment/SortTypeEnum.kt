package com.raldeto.ufs.ui.community.comment

/**
 * 排序类型
 * 时间类型-1
 * 热度类型-2
 */
enum class SortTypeEnum(val type: Int) {

    //按时间排序
    TIME(1),

    //按热度排序
    HOT(2)

}
