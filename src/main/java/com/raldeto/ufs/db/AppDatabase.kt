/*
 * A Room database holding four entity tables, each reached through an abstract DAO getter that
 * Room generates.
 */
package com.raldeto.ufs.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.raldeto.ufs.ui.search.dto.SearchHistoryDto

/**
 * Raise the version after any entity schema change; without a migration, Room fails on open. With
 * exportSchema false, no schema JSON is written.
 */
@Database(
    entities = [SearchHistoryDto::class, VideoProgressVo::class, StudyTimeVo::class, ExamRecordVo::class],
    version = 6,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun searchHistoryDao(): SearchHistoryDao
    abstract fun videoProgressDao(): VideoProgressDao
    abstract fun studyTimeDao(): StudyTimeDao
    abstract fun examRecordDao(): ExamRecordDao
}
