/*
 * Maps course type strings to constants.
 */
package com.raldeto.ufs.ui.course

enum class CourseTypeEnum (val type : String){
    BASIC("base"),
    SENIOR("senior"),
    MOGUL("share"),
    OFFLINE("offline");

    companion object {
        /**
         * For example, "share" gives MOGUL; null or unknown strings give SENIOR.
         */
        fun check(type : String?) : CourseTypeEnum{
            CourseTypeEnum.values().forEach {
                if(it.type.equals(type)){
                    return it
                }
            }
            return  SENIOR
        }
    }
}
