/*
 * Maps each community share kind to an Int code; declaration order does not follow the codes.
 */
package com.raldeto.ufs.ui.community

/**
 * 社区分享类型
 */
enum class CommunityTypeEnum(val type: Int){
    ACTIVITIES(3),
    CASE(2),
    FORMULA(1),
    QUESTION_ANSWER(4),
    E_COURSE(5),
    OFFLINE_COURSE(6);
}
