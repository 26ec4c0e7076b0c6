/*
 * Bundles a class, its members, its classroom and a unit into one row for a multi-type list
 * adapter, which picks the row type from the class status.
 */
package com.raldeto.ufs.ui.course.detail

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.raldeto.ufs.ui.course.ware.CourseItemTypeEnum

data class CourseClassesInfoDto(
        val classObj: CourseClassesDto? = null,
        val classMembersObj: CourseclassMembersDto? = null,
        val classRoomObj: CourseClassesRoomDto? = null,
        var  unitDto: UnitDto): MultiItemEntity {


    override fun getItemType(): Int {
        // Class status 6 or 9 shows the offline class as done
        if (classObj != null && classObj.classStatus == 6 || classObj != null && classObj.classStatus == 9) {
            return CourseItemTypeEnum.OFFLINE_DONE.type
        }
        // Any other status, or a null classObj, gives the plain OFFLINE row.
        return CourseItemTypeEnum.OFFLINE.type
    }
}
