/*
 * Room access to saved video playback progress, read and removed by url together with a user id
 * that defaults to the signed-in user's, or 0 when none is present.
 */
package com.raldeto.ufs.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.raldeto.ufs.UserApp
import io.reactivex.Maybe

@Dao
interface VideoProgressDao {
    /**
     * Because url alone is the primary key, REPLACE overwrites any stored row for the same url.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vo: VideoProgressVo)

    @Query("SELECT * FROM video_progress WHERE url = :url AND user_id=:userId")
    fun get(url: String, userId: Long = UserApp.user?.userId ?: 0L): Maybe<VideoProgressVo>


    @Query("DELETE  FROM video_progress WHERE url = :url AND user_id=:userId")
    fun delete(
        url: String, userId: Long = UserApp.user?.userId ?: 0L
    )
}
