package com.raldeto.ufs

/**
 * type is the integer code of each kind, 1 to 9 in declaration order.
 */
enum class BehaviorEnum(public val type: Int) {
    SENIOR(1),//导师
    MOGUL(2), //大神
    COACH(3),  //辅导班主任
    OFFLINE(4), //课程
    ACTIVITY(5),//活动
    CASE(6), //案例
    FORMULA(7), //配方
    QA(8), //问答
    H5(9) //H5
}
