/*
 * Carries out the exam_record operations against a RoomDatabase: an insert that replaces rows,
 * deleting one row by three ids, deleting all rows, and reading one row. Writes run inside
 * database transactions. The two delete statements are compiled once, then reused through
 * acquire/release. The read binds its ids into a pooled query and maps the first row, if any, to
 * an ExamRecordVo.
 */
package com.raldeto.ufs.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ExamRecordDao_Impl implements ExamRecordDao {
  private final RoomDatabase __db;

  // Compiles the insert once and binds each ExamRecordVo's six fields in column order.
  private final EntityInsertionAdapter __insertionAdapterOfExamRecordVo;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfClean;

  public ExamRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfExamRecordVo = new EntityInsertionAdapter<ExamRecordVo>(__db) {
      @Override
      public String createQuery() {
        // courseware_id is the table's only primary key, so OR REPLACE overwrites any row with the
        // same courseware_id. For example, inserting courseware 7 for user 2 replaces an existing
        // courseware 7 row that belongs to user 1.
        return "INSERT OR REPLACE INTO `exam_record`(`courseware_id`,`user_id`,`ass_id`,`exam_json`,`total_time`,`time`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExamRecordVo value) {
        stmt.bindLong(1, value.getCoursewareId());
        stmt.bindLong(2, value.getUserId());
        stmt.bindLong(3, value.getAssId());
        if (value.getExamJson() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getExamJson());
        }
        stmt.bindLong(5, value.getTotalTime());
        stmt.bindLong(6, value.getTime());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM exam_record WHERE courseware_id = ? AND ass_id=? AND user_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfClean = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM exam_record";
        return _query;
      }
    };
  }

  @Override
  public void insert(ExamRecordVo examRecordVo) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfExamRecordVo.insert(examRecordVo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(long coursewareId, long userId, long assId) {
    // The shared statement is taken before the transaction and given back in finally, so it is
    // released even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      _stmt.bindLong(1, coursewareId);
      // Parameters follow the SQL order (courseware_id, ass_id, user_id), not the method's
      // argument order, so assId binds to 2 and userId to 3.
      _stmt.bindLong(2, assId);
      _stmt.bindLong(3, userId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void clean() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfClean.acquire();
    __db.beginTransaction();
    try {
      // Removes every exam_record row for all users.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClean.release(_stmt);
    }
  }

  @Override
  public ExamRecordVo get(long coursewareId, long userId, long assId) {
    final String _sql = "SELECT * FROM exam_record WHERE courseware_id = ? AND ass_id=? AND user_id=?";
    // The query object comes from a pool sized for 3 arguments. It must be released in finally,
    // after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, coursewareId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, assId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, userId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCoursewareId = _cursor.getColumnIndexOrThrow("courseware_id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfAssId = _cursor.getColumnIndexOrThrow("ass_id");
      final int _cursorIndexOfExamJson = _cursor.getColumnIndexOrThrow("exam_json");
      final int _cursorIndexOfTotalTime = _cursor.getColumnIndexOrThrow("total_time");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final ExamRecordVo _result;
      // Because courseware_id is the primary key, at most one row can match. If no row matches,
      // the method returns null.
      if(_cursor.moveToFirst()) {
        final long _tmpCoursewareId;
        _tmpCoursewareId = _cursor.getLong(_cursorIndexOfCoursewareId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        final long _tmpAssId;
        _tmpAssId = _cursor.getLong(_cursorIndexOfAssId);
        final String _tmpExamJson;
        _tmpExamJson = _cursor.getString(_cursorIndexOfExamJson);
        final int _tmpTotalTime;
        // total_time and time are read as int, so stored values beyond int range would be
        // truncated on read.
        _tmpTotalTime = _cursor.getInt(_cursorIndexOfTotalTime);
        final int _tmpTime;
        _tmpTime = _cursor.getInt(_cursorIndexOfTime);
        _result = new ExamRecordVo(_tmpCoursewareId,_tmpUserId,_tmpAssId,_tmpExamJson,_tmpTotalTime,_tmpTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
