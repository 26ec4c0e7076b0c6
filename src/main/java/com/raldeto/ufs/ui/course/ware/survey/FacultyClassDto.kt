package com.raldeto.ufs.ui.course.ware.survey

/**
 * Holds the faculty id that a special survey may reference.
 */
class FacultyClassDto(
    /**
     * 讲师表id
     */
    val facultyId: Long
)
