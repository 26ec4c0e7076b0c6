/*
 * Room entity for one search-history record, from which the search adapters read searchText; the
 * annotations fix the column names and the table takes the class name.
 */
package com.raldeto.ufs.ui.search.dto

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class SearchHistoryDto {

    /**
     * 搜索记录id
     */
    @ColumnInfo(name = "_id")
    @PrimaryKey
    var id: Int? = null

    /**
     * 搜索关键字
     */
    @ColumnInfo(name = "search_text")
    var searchText: String? = null

    /**
     * 搜索时间
     */
    @ColumnInfo(name = "search_time")
    var searchTime: Long? = null

    /**
     * 搜索类型
     */
    @ColumnInfo(name = "search_type")
    var searchType: String? = null

    /**
     * 用户id
     */
    @ColumnInfo(name = "user_id")
    var userId: Long? = null
}
