package com.raldeto.ufs.http

/**
 * @Description: 分页model
 *
 */
data class Paging(
    val slider: List<Int>?,
    val hasPrePage: Boolean = false,
    val lastPage: Boolean = false,
    val startRow: Int = 0,
    val offset: Int = 0,
    val prePage: Int = 0,
    val hasNextPage: Boolean = false,
    val nextPage: Int = 0,
    val endRow: Int = 0,
    val totalCount: Int = 0,
    val firstPage: Boolean = false,
    val limit: Int = 0,
    val totalPages: Int = 0,
    val page: Int = 0
)
