/*
 * Room database implementation with four tables: search history, video progress, study time and
 * exam records. createOpenHelper builds a RoomOpenHelper whose delegate creates, drops and
 * validates those tables for schema version 6. onOpen stores the database and starts invalidation
 * tracking before any registered callbacks run. The DAO getters each create their DAO lazily, once
 * per database instance, under the instance lock. clearAllTables empties every table inside one
 * transaction, then checkpoints the write-ahead log and vacuums the file.
 */
package com.raldeto.ufs.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field starts null and is filled on first use by its getter. volatile lets the
  // unlocked first check see a DAO that another thread has fully built.
  private volatile SearchHistoryDao _searchHistoryDao;

  private volatile VideoProgressDao _videoProgressDao;

  private volatile StudyTimeDao _studyTimeDao;

  private volatile ExamRecordDao _examRecordDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 6 passed to Delegate is the schema version. The two strings after the delegate are the
    // identity hashes RoomOpenHelper compares with the value stored in room_master_table when the
    // database opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // CREATE TABLE IF NOT EXISTS lets this run against a file that already holds some tables.
        // Column types and NOT NULL flags here must match the expectations in validateMigration,
        // or opening the database fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SearchHistoryDto` (`_id` INTEGER, `user_id` INTEGER, `search_text` TEXT, `search_time` INTEGER, `search_type` TEXT, PRIMARY KEY(`_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `video_progress` (`user_id` INTEGER NOT NULL, `url` TEXT NOT NULL, `progress` INTEGER NOT NULL, PRIMARY KEY(`url`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `study_time` (`id` TEXT NOT NULL, `user_id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `study_id` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `exam_record` (`courseware_id` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `ass_id` INTEGER NOT NULL, `exam_json` TEXT NOT NULL, `total_time` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`courseware_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on fixed id 42 keeps exactly one hash row, overwriting any earlier
        // value.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"b5e5ebb5a20846556f893090ec673cd3\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // room_master_table is not dropped, so its hash row survives; createAllTables rewrites it
        // afterwards.
        _db.execSQL("DROP TABLE IF EXISTS `SearchHistoryDto`");
        _db.execSQL("DROP TABLE IF EXISTS `video_progress`");
        _db.execSQL("DROP TABLE IF EXISTS `study_time`");
        _db.execSQL("DROP TABLE IF EXISTS `exam_record`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks may be null when no callbacks were registered, hence the guard before the
        // loop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before invalidation tracking starts, because the tracker works
        // through this database's handle.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column is built from name, type, not-null flag and primary key position. For
        // example, SearchHistoryDto `_id` is INTEGER, nullable (false) and at primary key position
        // 1, while the other columns use 0 because they are not in the key.
        final HashMap<String, TableInfo.Column> _columnsSearchHistoryDto = new HashMap<String, TableInfo.Column>(5);
        _columnsSearchHistoryDto.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
        _columnsSearchHistoryDto.put("user_id", new TableInfo.Column("user_id", "INTEGER", false, 0));
        _columnsSearchHistoryDto.put("search_text", new TableInfo.Column("search_text", "TEXT", false, 0));
        _columnsSearchHistoryDto.put("search_time", new TableInfo.Column("search_time", "INTEGER", false, 0));
        _columnsSearchHistoryDto.put("search_type", new TableInfo.Column("search_type", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchHistoryDto = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchHistoryDto = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSearchHistoryDto = new TableInfo("SearchHistoryDto", _columnsSearchHistoryDto, _foreignKeysSearchHistoryDto, _indicesSearchHistoryDto);
        final TableInfo _existingSearchHistoryDto = TableInfo.read(_db, "SearchHistoryDto");
        // TableInfo.read returns the live schema of the table. Any difference in columns, foreign
        // keys or indices throws, so a migration that leaves, say, `user_id` nullable in
        // video_progress stops the open.
        if (! _infoSearchHistoryDto.equals(_existingSearchHistoryDto)) {
          throw new IllegalStateException("Migration didn't properly handle SearchHistoryDto(com.raldeto.ufs.ui.search.dto.SearchHistoryDto).\n"
                  + " Expected:\n" + _infoSearchHistoryDto + "\n"
                  + " Found:\n" + _existingSearchHistoryDto);
        }
        final HashMap<String, TableInfo.Column> _columnsVideoProgress = new HashMap<String, TableInfo.Column>(3);
        _columnsVideoProgress.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0));
        _columnsVideoProgress.put("url", new TableInfo.Column("url", "TEXT", true, 1));
        _columnsVideoProgress.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoProgress = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoProgress = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoProgress = new TableInfo("video_progress", _columnsVideoProgress, _foreignKeysVideoProgress, _indicesVideoProgress);
        final TableInfo _existingVideoProgress = TableInfo.read(_db, "video_progress");
        if (! _infoVideoProgress.equals(_existingVideoProgress)) {
          throw new IllegalStateException("Migration didn't properly handle video_progress(com.raldeto.ufs.db.VideoProgressVo).\n"
                  + " Expected:\n" + _infoVideoProgress + "\n"
                  + " Found:\n" + _existingVideoProgress);
        }
        final HashMap<String, TableInfo.Column> _columnsStudyTime = new HashMap<String, TableInfo.Column>(5);
        _columnsStudyTime.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsStudyTime.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0));
        _columnsStudyTime.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsStudyTime.put("study_id", new TableInfo.Column("study_id", "INTEGER", true, 0));
        _columnsStudyTime.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStudyTime = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStudyTime = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStudyTime = new TableInfo("study_time", _columnsStudyTime, _foreignKeysStudyTime, _indicesStudyTime);
        final TableInfo _existingStudyTime = TableInfo.read(_db, "study_time");
        if (! _infoStudyTime.equals(_existingStudyTime)) {
          throw new IllegalStateException("Migration didn't properly handle study_time(com.raldeto.ufs.db.StudyTimeVo).\n"
                  + " Expected:\n" + _infoStudyTime + "\n"
                  + " Found:\n" + _existingStudyTime);
        }
        final HashMap<String, TableInfo.Column> _columnsExamRecord = new HashMap<String, TableInfo.Column>(6);
        _columnsExamRecord.put("courseware_id", new TableInfo.Column("courseware_id", "INTEGER", true, 1));
        _columnsExamRecord.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0));
        _columnsExamRecord.put("ass_id", new TableInfo.Column("ass_id", "INTEGER", true, 0));
        _columnsExamRecord.put("exam_json", new TableInfo.Column("exam_json", "TEXT", true, 0));
        _columnsExamRecord.put("total_time", new TableInfo.Column("total_time", "INTEGER", true, 0));
        _columnsExamRecord.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysExamRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesExamRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoExamRecord = new TableInfo("exam_record", _columnsExamRecord, _foreignKeysExamRecord, _indicesExamRecord);
        final TableInfo _existingExamRecord = TableInfo.read(_db, "exam_record");
        if (! _infoExamRecord.equals(_existingExamRecord)) {
          throw new IllegalStateException("Migration didn't properly handle exam_record(com.raldeto.ufs.db.ExamRecordVo).\n"
                  + " Expected:\n" + _infoExamRecord + "\n"
                  + " Found:\n" + _existingExamRecord);
        }
      }
    }, "b5e5ebb5a20846556f893090ec673cd3", "06047b31f5ac68f65669755c8ee66a60");
    // The helper keeps the configured database name and routes create, upgrade and open events
    // through the RoomOpenHelper callback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only these four table names are watched for changes. A new table left out of this list would
    // not trigger invalidation for observers.
    return new InvalidationTracker(this, "SearchHistoryDto","video_progress","study_time","exam_record");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since deleting and vacuuming can block for a long
    // time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes run in one transaction, so either every table is emptied or, if one
      // delete throws, none are.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `SearchHistoryDto`");
      _db.execSQL("DELETE FROM `video_progress`");
      _db.execSQL("DELETE FROM `study_time`");
      _db.execSQL("DELETE FROM `exam_record`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run in finally, after the transaction ends. VACUUM is skipped
      // while an outer transaction is still open on the connection, because SQLite cannot vacuum
      // inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SearchHistoryDao searchHistoryDao() {
    // The first check skips the lock once the DAO exists. The second check, inside the lock, stops
    // two threads that both saw null from each creating a DAO.
    if (_searchHistoryDao != null) {
      return _searchHistoryDao;
    } else {
      synchronized(this) {
        if(_searchHistoryDao == null) {
          _searchHistoryDao = new SearchHistoryDao_Impl(this);
        }
        return _searchHistoryDao;
      }
    }
  }

  @Override
  public VideoProgressDao videoProgressDao() {
    if (_videoProgressDao != null) {
      return _videoProgressDao;
    } else {
      synchronized(this) {
        if(_videoProgressDao == null) {
          _videoProgressDao = new VideoProgressDao_Impl(this);
        }
        return _videoProgressDao;
      }
    }
  }

  @Override
  public StudyTimeDao studyTimeDao() {
    if (_studyTimeDao != null) {
      return _studyTimeDao;
    } else {
      synchronized(this) {
        if(_studyTimeDao == null) {
          _studyTimeDao = new StudyTimeDao_Impl(this);
        }
        return _studyTimeDao;
      }
    }
  }

  @Override
  public ExamRecordDao examRecordDao() {
    if (_examRecordDao != null) {
      return _examRecordDao;
    } else {
      synchronized(this) {
        if(_examRecordDao == null) {
          _examRecordDao = new ExamRecordDao_Impl(this);
        }
        return _examRecordDao;
      }
    }
  }
}
