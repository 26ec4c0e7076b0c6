/*
 * Room access to the study_time table, where each query and delete filters by study id, type and
 * user id; the user defaults to the signed-in user's id, or 0 when no user is present.
 */
package com.raldeto.ufs.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.raldeto.ufs.UserApp
import io.reactivex.Maybe

@Dao
interface StudyTimeDao {
    /**
     * REPLACE makes saving an existing row overwrite it instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vo: StudyTimeVo)

    @Query("SELECT * FROM study_time WHERE study_id = :studyId AND type =:type AND user_id=:userId")
    fun get(
        type:Int,
        studyId: Long,
        userId: Long = UserApp.user?.userId ?: 0L
    ): Maybe<StudyTimeVo>

    @Query("SELECT * FROM study_time WHERE user_id=:userId")
    fun get(
        userId: Long = UserApp.user?.userId ?: 0
    ): Maybe<List<StudyTimeVo>>


    @Query("DELETE FROM study_time WHERE study_id = :studyId AND type =:type AND user_id=:userId")
    fun delete(
        type:Int,
        studyId: Long,
        userId: Long = UserApp.user?.userId ?: 0L
    )
}
