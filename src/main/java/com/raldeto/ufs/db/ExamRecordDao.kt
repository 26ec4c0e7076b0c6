/*
 * Reads, saves and deletes exam_record rows, matching on courseware, user and ass_id; clean
 * empties the whole table.
 */
package com.raldeto.ufs.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ExamRecordDao {
    @Query("SELECT * FROM exam_record WHERE courseware_id = :coursewareId AND ass_id=:assId AND user_id=:userId")
    fun get(coursewareId: Long,userId: Long,assId: Long): ExamRecordVo?

    @Query("DELETE FROM exam_record")
    fun clean()

    @Query("DELETE FROM exam_record WHERE courseware_id = :coursewareId AND ass_id=:assId AND user_id=:userId")
    fun delete(coursewareId: Long,userId: Long,assId: Long)

    /**
     * REPLACE matches on courseware_id alone, so a record for another user or ass_id with the same
     * courseware_id overwrites the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vo: ExamRecordVo)
}
