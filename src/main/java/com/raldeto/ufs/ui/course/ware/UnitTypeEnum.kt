/*
 * Maps the unit type strings found in UnitDto.unitType to enum values.
 */
package com.raldeto.ufs.ui.course.ware

enum class UnitTypeEnum(val type: String) {
    COURSE("course"),
    EXAM("assessment"),
    SURVEY("survey"),
    ONLINE("onlineUnit"),
    OFFLINE("offlineUnit");

    companion object {
        /**
         * Scans values in order; an unmatched or differently cased string returns null.
         */
        fun check(type: String): UnitTypeEnum? {
            UnitTypeEnum.values().forEach {
                if (it.type == type) {
                    return it
                }
            }
            return null
        }
    }
}
