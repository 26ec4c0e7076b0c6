/*
 * Each write runs in its own transaction; delete reuses one statement compiled up front, while
 * each get builds and releases a fresh RoomSQLiteQuery inside a Maybe.fromCallable. Rows are read
 * back through __entityOfStudyTimeVo for both gets. Because inserts replace on the primary key,
 * insert also serves as update for an existing id.
 */
package com.raldeto.ufs.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Maybe;

/**
 * Reads and writes study_time rows. The Maybe queries run when subscribed, each run on a query of
 * its own.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StudyTimeDao_Impl implements StudyTimeDao {
  private final RoomDatabase __db;

  // Writes StudyTimeVo objects to study_time with the replace rule below.
  private final EntityInsertionAdapter __insertionAdapterOfStudyTimeVo;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public StudyTimeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStudyTimeVo = new EntityInsertionAdapter<StudyTimeVo>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: a row with the same id is removed before the new one goes in; a StudyTimeVo
        // for user 7, type 1, target 42 has id "7_1_42", so saving it again overwrites that row's
        // time.
        return "INSERT OR REPLACE INTO `study_time`(`id`,`user_id`,`type`,`study_id`,`time`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StudyTimeVo value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // User id, type, study id and time are primitives and are bound directly with no null
        // branch.
        stmt.bindLong(2, value.getUserId());
        stmt.bindLong(3, value.getType());
        stmt.bindLong(4, value.getStudyId());
        stmt.bindLong(5, value.getTime());
      }
    };
    // One compiled DELETE matched on all three of study id, type and user.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM study_time WHERE study_id = ? AND type =? AND user_id=?";
        return _query;
      }
    };
  }

  @Override
  public void insert(StudyTimeVo vo) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfStudyTimeVo.insert(vo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(int type, long studyId, long userId) {
    // Acquired before and released after the transaction, in finally, so it is always returned for
    // reuse.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // Binding follows the SQL placeholder order (study id, type, user).
      _stmt.bindLong(1, studyId);
      _stmt.bindLong(2, type);
      _stmt.bindLong(3, userId);
      // When no row matches, nothing is deleted and no error is raised.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  // Completes empty when no row matches; a null from the callable is an empty Maybe.
  @Override
  public Maybe<StudyTimeVo> get(final int type, final long studyId, final long userId) {
    return Maybe.fromCallable(new Callable<StudyTimeVo>() {
      @Override
      public StudyTimeVo call() {
        final String _sql = "SELECT * FROM study_time WHERE study_id = ? AND type =? AND user_id=?";
        // Three parameters, bound in the order of the placeholders in the SQL.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        _statement.bindLong(1, studyId);
        _statement.bindLong(2, type);
        _statement.bindLong(3, userId);
        final Cursor _cursor = __db.query(_statement);
        try {
          // Only the first matching row is read; any further matches are ignored.
          if (_cursor.moveToFirst()) {
            return __entityOfStudyTimeVo(_cursor);
          }
          return null;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    });
  }

  @Override
  public Maybe<List<StudyTimeVo>> get(final long userId) {
    // This callable never returns null: with no rows it returns an empty list, so the Maybe emits
    // that empty list instead of completing empty.
    return Maybe.fromCallable(new Callable<List<StudyTimeVo>>() {
      @Override
      public List<StudyTimeVo> call() {
        final String _sql = "SELECT * FROM study_time WHERE user_id=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, userId);
        final Cursor _cursor = __db.query(_statement);
        try {
          // The row count sizes the list before the cursor is walked.
          final List<StudyTimeVo> _result = new ArrayList<StudyTimeVo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityOfStudyTimeVo(_cursor));
          }
          return _result;
        } finally {
          // The cursor is closed and the query released in finally, even if a row fails to map.
          _cursor.close();
          _statement.release();
        }
      }
    });
  }

  // The constructor takes type, study id and time; id and user_id are then set from the row, not
  // from the signed-in user.
  private StudyTimeVo __entityOfStudyTimeVo(Cursor _cursor) {
    final StudyTimeVo _item = new StudyTimeVo(
        _cursor.getInt(_cursor.getColumnIndexOrThrow("type")),
        _cursor.getLong(_cursor.getColumnIndexOrThrow("study_id")),
        _cursor.getInt(_cursor.getColumnIndexOrThrow("time")));
    // Both setters overwrite the values the constructor derived from the signed-in user.
    _item.setId(_cursor.getString(_cursor.getColumnIndexOrThrow("id")));
    _item.setUserId(_cursor.getLong(_cursor.getColumnIndexOrThrow("user_id")));
    return _item;
  }
}
