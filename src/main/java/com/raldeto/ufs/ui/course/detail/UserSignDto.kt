package com.raldeto.ufs.ui.course.detail

/**
 * 课程签到
 * @param
 * isSign 用户是否签到
 */
data class UserSignDto(val isSign: Boolean)
