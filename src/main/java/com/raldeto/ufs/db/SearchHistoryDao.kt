/*
 * Stores and reads search history rows per user and search type. The query methods return
 * Flowables that Room re-emits whenever the table changes, so observers see inserts and deletions
 * without querying again.
 */
package com.raldeto.ufs.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.raldeto.ufs.ui.search.dto.SearchHistoryDto
import io.reactivex.Flowable

@Dao
interface SearchHistoryDao{
    /**
     * There is no conflict strategy, so inserting a row whose primary key already exists aborts
     * with an exception.
     */
    @Insert
    fun insert(searchHistory: SearchHistoryDto)

    @Query("DELETE FROM searchhistorydto WHERE _id=:id")
    fun delete(id:Int)

    @Query("DELETE FROM searchhistorydto WHERE user_id=:userId AND search_type=:searchType")
    fun deleteAll(userId: Int,searchType:String)

    @Query("DELETE FROM searchhistorydto ")
    fun deleteAllType()

    @Update
   fun update(searchHistory: SearchHistoryDto)

    /**
     * Returns the newest five entries first, while queryAllHistory below returns every entry
     * oldest first.
     */
    @Query("SELECT * FROM  searchhistorydto WHERE user_id=:userId AND search_type=:searchType ORDER BY search_time DESC LIMIT 5 ")
    fun queryHistoryData(userId: Long,searchType:String): Flowable<List<SearchHistoryDto>>

    @Query("SELECT * FROM searchhistorydto WHERE user_id=:userId AND search_type=:searchType ORDER BY search_time")
    fun queryAllHistory(userId: Long,searchType:String):Flowable<List<SearchHistoryDto>>

    @Query("SELECT * FROM searchhistorydto   ORDER BY search_time DESC ")
    fun queryAllType():Flowable<List<SearchHistoryDto>>
}
