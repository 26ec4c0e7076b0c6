package com.raldeto.ufs.ui.course.detail

/**
 * 课程二维码内容
 */
class CourseQRCodeDto constructor(
        var classId: Long = 0L,
        var classroomId: Long = 0L,
        var programId: Long = 0L
)
