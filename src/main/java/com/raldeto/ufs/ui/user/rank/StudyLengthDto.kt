package com.raldeto.ufs.ui.user.rank

/**
 * 学习时长排行实体
 * */
class StudyLengthDto
