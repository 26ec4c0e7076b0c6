/*
 * insert writes a row with OR REPLACE in its own transaction, and delete removes one by url and
 * user through a statement compiled once. get runs a fresh two-parameter query when its Maybe is
 * subscribed and builds one VideoProgressVo from the first row, taking its user id from the row. A
 * null url binds SQL NULL, which an = comparison never matches, so delete then removes nothing and
 * get completes empty.
 */
package com.raldeto.ufs.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import io.reactivex.Maybe;

/**
 * Reads and writes video_progress rows through SQL statements compiled once and reused.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class VideoProgressDao_Impl implements VideoProgressDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfVideoProgressVo;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public VideoProgressDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // OR REPLACE: a new row that clashes with an existing row's unique key replaces that row, so
    // saving progress again for the same video overwrites it.
    this.__insertionAdapterOfVideoProgressVo = new EntityInsertionAdapter<VideoProgressVo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `video_progress`(`url`,`progress`,`user_id`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoProgressVo value) {
        if (value.getUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUrl());
        }
        // Progress and user id are primitives and are bound directly.
        stmt.bindLong(2, value.getProgress());
        stmt.bindLong(3, value.getUserId());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE  FROM video_progress WHERE url = ? AND user_id=?";
        return _query;
      }
    };
  }

  @Override
  public void insert(VideoProgressVo vo) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfVideoProgressVo.insert(vo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(String url, long userId) {
    // The statement is released in finally after the transaction ends, whatever happens during
    // execution.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      if (url == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, url);
      }
      _stmt.bindLong(2, userId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  // Runs when subscribed; completes empty when no row matches.
  @Override
  public Maybe<VideoProgressVo> get(final String url, final long userId) {
    // A null return from the callable makes Maybe.fromCallable complete without a value.
    return Maybe.fromCallable(new Callable<VideoProgressVo>() {
      @Override
      public VideoProgressVo call() {
        final String _sql = "SELECT * FROM video_progress WHERE url = ? AND user_id=?";
        // Two parameters: url first, then user id.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        if (url == null) {
          _statement.bindNull(1);
        } else {
          _statement.bindString(1, url);
        }
        _statement.bindLong(2, userId);
        final Cursor _cursor = __db.query(_statement);
        try {
          // Only the first row is mapped; later matches are ignored.
          if (!_cursor.moveToFirst()) {
            return null;
          }
          final VideoProgressVo _result = new VideoProgressVo(
              _cursor.getString(_cursor.getColumnIndexOrThrow("url")),
              _cursor.getLong(_cursor.getColumnIndexOrThrow("progress")));
          // user_id comes from the row, not from the user signed in when the object was built.
          _result.setUserId(_cursor.getLong(_cursor.getColumnIndexOrThrow("user_id")));
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    });
  }
}
