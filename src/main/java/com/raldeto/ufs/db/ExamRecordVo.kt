/*
 * Row type for exam_record. Its columns and single-column primary key must stay identical to the
 * table that the version 5 migration creates, or Room's schema check fails on open.
 */
package com.raldeto.ufs.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "exam_record")
data class ExamRecordVo(
    @PrimaryKey
    @ColumnInfo(name = "courseware_id")
    public val coursewareId: Long,
    @ColumnInfo(name = "user_id")
    public val userId: Long,
    @ColumnInfo(name = "ass_id")
    public val assId: Long,
    @ColumnInfo(name = "exam_json")
    public val examJson: String,
    @ColumnInfo(name = "total_time")
    public val totalTime: Int,
    @ColumnInfo(name = "time")
    public val time: Int
)
