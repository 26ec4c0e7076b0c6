/*
 * Holds one banner notice as plain data; every property is nullable and has a default, so an
 * instance can be built from any subset of arguments.
 */
package com.raldeto.ufs.ui.main

data class BannerNoticeDto(
    val publishState: Long? = 0,
    val relatedName: String? = "",
    val fileName: String? = "",
    val sortName: String? = "",
    val creatorId: Int? = 0,
    val modifierId: Int? = 0,
    val noticeType: Int? = 0,
    val updateTime: Long? = 0,
    val expiresTime: Long? = 0,
    val content: String? = "",
    val relatedId: Long? = null,
    val imgUrl: String? = "",
    val sortNo: Int? = 0,
    val expiresStatus: Boolean? = false,
    val readNum: Long? = 0,
    val createTime: Long? = 0,
    val noticeName: String? = "",
    val enable: Boolean? = false,
    val fileUrl: String? = "",
    val id: Long? = 0,
    val relatedType: String? = null
)
