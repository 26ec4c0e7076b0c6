/*
 * Room entity for the video_progress table, holding one progress value per url; the user id is
 * taken from the signed-in user when the object is built, 0 if none.
 */
package com.raldeto.ufs.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.raldeto.ufs.UserApp

@Entity(tableName = "video_progress")
class VideoProgressVo(url: String, progress: Long) {
    @PrimaryKey
    @ColumnInfo(name = "url")
    var url: String = url

    @ColumnInfo(name = "progress")
    var progress: Long = progress

    @ColumnInfo(name = "user_id")
    var userId: Long = UserApp.user?.userId ?: 0L

}
