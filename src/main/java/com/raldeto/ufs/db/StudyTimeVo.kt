package com.raldeto.ufs.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.raldeto.ufs.UserApp

/**
 * Seconds spent on one study target ([StudyTimeTypeEnum] type plus its id) by one user. The key is
 * built from user, type and target, so a REPLACE insert overwrites that target's running total.
 */
@Entity(tableName = "study_time")
class StudyTimeVo(type: Int, targetId: Long, time: Int) {
    /** For Room, which sets each field after building the row. */
    constructor() : this(0, 0L, 0)

    /**
     * Taken when the object is built, 0 with nobody signed in.
     */
    @ColumnInfo(name = "user_id")
    var userId: Long = UserApp.user?.userId ?: 0L

    @ColumnInfo(name = "type")
    var type: Int = type

    @ColumnInfo(name = "study_id")
    var studyId: Long = targetId

    @ColumnInfo(name = "time")
    var time: Int = time

    @PrimaryKey
    @ColumnInfo(name = "id")
    var id: String = "${userId}_${type}_$targetId"
}
