package com.raldeto.ufs.ui.course.ware.exam

//选项选择状态
enum class ExamOptionCheckEnum(val level: Int) {
    //默认
    DEFAULT(0),
    //选择了正确答案
    RIGHT(1),
    //默认正确答案
    DEFAULT_RIGHT(2),
    //选择了错误答案
    ERROR(3)


}
