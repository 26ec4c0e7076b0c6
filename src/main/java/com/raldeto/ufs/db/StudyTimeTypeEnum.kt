/*
 * Fixed integer codes 0 to 7 for kinds of study content, passed as StudyTimeDao's Int type.
 */
package com.raldeto.ufs.db

enum class StudyTimeTypeEnum(val type:Int) {
    PDF(0),VIDEO(1),EXAM(2),SURVEY(3),ACTIVITIES(4),CASE(5),FORMULA(6),QA(7)
}
