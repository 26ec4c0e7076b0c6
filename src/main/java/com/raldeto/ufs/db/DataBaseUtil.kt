/*
 * Builds and holds the app's Room database in a companion property that any caller can reach after
 * setup. init must run before anything reads appDatabase, and it builds the database with a chain
 * of schema migrations from version 1 through 6. Each migration is a lazily created Migration
 * object. Its SQL must produce tables that match the entity classes, because Room checks the
 * schema after migrating.
 */
package com.raldeto.ufs.db

import android.content.Context
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class DataBaseUtil {
    companion object {

        /**
         * Room builds the instance here but opens the file only on the first query, so schema
         * errors show up then rather than in init.
         */
        fun init(context: Context) {
            appDatabase = Room.databaseBuilder(context, AppDatabase::class.java, "ufs_db")
                    .addMigrations(MIGRATION_1_2, MIGRATION_2_3,MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6)
                    .fallbackToDestructiveMigration()
                    .build()
        }


        /**
         * Reading this before init throws UninitializedPropertyAccessException.
         */
        lateinit var appDatabase: AppDatabase

        private val MIGRATION_1_2 by lazy {
            object : Migration(1, 2) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    database.execSQL("CREATE TABLE IF NOT EXISTS `video_progress` (`url` TEXT NOT NULL, `progress` INTEGER NOT NULL, PRIMARY KEY(`url`))")
                }
            }
        }

        private val MIGRATION_2_3 by lazy {
            object : Migration(2, 3) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    database.execSQL("CREATE TABLE IF NOT EXISTS `study_time` (`courseware_id` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`courseware_id`))")
                }
            }
        }

        private val MIGRATION_3_4 by lazy {
            object : Migration(3, 4) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    database.execSQL("CREATE TABLE IF NOT EXISTS `exam_record` (`courseware_id` INTEGER NOT NULL, `ass_id` INTEGER NOT NULL, `exam_json` TEXT NOT NULL, `total_time` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`courseware_id`))")
                }
            }
        }

        private val MIGRATION_4_5 by lazy {
            object : Migration(4, 5) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    // The drop is what adds user_id, since CREATE IF NOT EXISTS alone would leave
                    // the old table unchanged; every stored exam record is discarded.
                    database.execSQL("DROP TABLE IF EXISTS `exam_record`")
                    database.execSQL("CREATE TABLE IF NOT EXISTS `exam_record` (`courseware_id` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `ass_id` INTEGER NOT NULL, `exam_json` TEXT NOT NULL, `total_time` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`courseware_id`))")
                }
            }
        }
        private val MIGRATION_5_6 by lazy {
            object : Migration(5, 6) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    // Both tables are rebuilt with new columns and keys, so stored study times and
                    // video progress are lost at this step.
                    database.execSQL("DROP TABLE IF EXISTS `study_time`")
                    database.execSQL("CREATE TABLE IF NOT EXISTS `study_time` (`id` TEXT NOT NULL, `user_id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `study_id` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                    database.execSQL("DROP TABLE IF EXISTS `video_progress`")
                    database.execSQL("CREATE TABLE IF NOT EXISTS `video_progress` (`user_id` INTEGER NOT NULL, `url` TEXT NOT NULL, `progress` INTEGER NOT NULL, PRIMARY KEY(`url`))")
                }
            }
        }

    }
}
