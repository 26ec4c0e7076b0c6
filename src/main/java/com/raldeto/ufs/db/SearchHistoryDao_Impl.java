/*
 * Writes run inside a transaction each, so a failing statement leaves the table as it was. Insert
 * and update bind their rows through the shared __bind. Deletes reuse statements compiled once and
 * handed out by acquire/release. Reads all go through __query, which wraps a Callable in an RxRoom
 * Flowable that watches the SearchHistoryDto table and maps every cursor row to a new
 * SearchHistoryDto.
 */
package com.raldeto.ufs.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.raldeto.ufs.ui.search.dto.SearchHistoryDto;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Flowable;

/**
 * Reads and writes SearchHistoryDto rows. The Flowable queries run again whenever the table
 * changes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SearchHistoryDao_Impl implements SearchHistoryDao {
  // The database that every statement, transaction and table observer in this class goes through.
  private final RoomDatabase __db;

  // INSERT OR ABORT: an _id that already exists aborts the statement, the exception leaves insert
  // before setTransactionSuccessful, and nothing is written.
  private final EntityInsertionAdapter __insertionAdapterOfSearchHistoryDto;

  // Matches the row by _id and rewrites all five columns, _id included.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfSearchHistoryDto;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Despite its name this statement has no WHERE clause, so it empties the whole table for every
  // user and search type.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllType;

  public SearchHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSearchHistoryDto = new EntityInsertionAdapter<SearchHistoryDto>(__db) {
      @Override
      public String createQuery() {
        // A null _id lets SQLite assign the key.
        return "INSERT OR ABORT INTO `SearchHistoryDto`(`_id`,`search_text`,`search_time`,`search_type`,`user_id`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchHistoryDto value) {
        __bind(stmt, value);
      }
    };
    this.__updateAdapterOfSearchHistoryDto = new EntityDeletionOrUpdateAdapter<SearchHistoryDto>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `SearchHistoryDto` SET `_id` = ?,`search_text` = ?,`search_time` = ?,`search_type` = ?,`user_id` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchHistoryDto value) {
        __bind(stmt, value);
        // Index 6 is the WHERE _id key; a null id binds NULL, and since NULL = NULL is not true in
        // SQL, the update then touches no row.
        if (value.getId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getId());
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM searchhistorydto WHERE _id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A null searchType binds NULL here, and search_type = NULL matches nothing, so such a
        // call deletes no rows.
        final String _query = "DELETE FROM searchhistorydto WHERE user_id=? AND search_type=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM searchhistorydto ";
        return _query;
      }
    };
  }

  // Binds the five columns at indexes 1–5, in the column order of the INSERT and UPDATE above.
  private static void __bind(SupportSQLiteStatement stmt, SearchHistoryDto value) {
    // Nullable wrapper fields are bound as SQL NULL rather than unboxed, which would throw on
    // null.
    if (value.getId() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindLong(1, value.getId());
    }
    if (value.getSearchText() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getSearchText());
    }
    if (value.getSearchTime() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindLong(3, value.getSearchTime());
    }
    if (value.getSearchType() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getSearchType());
    }
    if (value.getUserId() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindLong(5, value.getUserId());
    }
  }

  @Override
  public void insert(SearchHistoryDto searchHistory) {
    // endTransaction commits only if setTransactionSuccessful was reached; if the adapter throws,
    // the transaction is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSearchHistoryDto.insert(searchHistory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(SearchHistoryDto searchHistory) {
    __db.beginTransaction();
    try {
      // handle runs the UPDATE for the row; when no row has that _id, nothing changes and no error
      // is raised.
      __updateAdapterOfSearchHistoryDto.handle(searchHistory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(int id) {
    // The statement is acquired before the transaction and released in finally after it ends, so
    // it returns to reuse even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // The int id is widened to long for binding.
      _stmt.bindLong(1, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void deleteAll(int userId, String searchType) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.bindLong(1, userId);
      // NULL is bound for a null searchType, which matches no row under the = comparison.
      if (searchType == null) {
        _stmt.bindNull(2);
      } else {
        _stmt.bindString(2, searchType);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteAllType() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllType.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllType.release(_stmt);
    }
  }

  @Override
  public Flowable<List<SearchHistoryDto>> queryHistoryData(long userId, String searchType) {
    // At most five rows, newest first: with seven matching searches, the five latest come back and
    // the two oldest are left out.
    return __query("SELECT * FROM  searchhistorydto WHERE user_id=? AND search_type=? ORDER BY search_time DESC LIMIT 5 ", userId, searchType);
  }

  @Override
  public Flowable<List<SearchHistoryDto>> queryAllHistory(long userId, String searchType) {
    // Every matching row, ordered by search_time ascending, so the oldest search comes first.
    return __query("SELECT * FROM searchhistorydto WHERE user_id=? AND search_type=? ORDER BY search_time", userId, searchType);
  }

  @Override
  public Flowable<List<SearchHistoryDto>> queryAllType() {
    // Passing null for both arguments makes __query bind nothing; the result spans every user and
    // type, newest first.
    return __query("SELECT * FROM searchhistorydto   ORDER BY search_time DESC ", null, null);
  }

  // With a null searchType the SQL takes no arguments; otherwise user id and search type, in that
  // order. Each run acquires and releases its own query.
  private Flowable<List<SearchHistoryDto>> __query(final String _sql, final Long userId,
      final String searchType) {
    // RxRoom reruns the callable on subscription and again after each change to the table named
    // here, emitting a fresh list each time.
    return RxRoom.createFlowable(__db, new String[]{"SearchHistoryDto"}, new Callable<List<SearchHistoryDto>>() {
      @Override
      public List<SearchHistoryDto> call() {
        // The argument count follows userId: null gives a query with no parameters, anything else
        // gives two, bound as user id then search type.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, userId == null ? 0 : 2);
        if (userId != null) {
          _statement.bindLong(1, userId);
          if (searchType == null) {
            _statement.bindNull(2);
          } else {
            _statement.bindString(2, searchType);
          }
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column indexes are looked up once per run; a missing column throws before any row is
          // read.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
          final int _cursorIndexOfSearchText = _cursor.getColumnIndexOrThrow("search_text");
          final int _cursorIndexOfSearchTime = _cursor.getColumnIndexOrThrow("search_time");
          final int _cursorIndexOfSearchType = _cursor.getColumnIndexOrThrow("search_type");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
          // The cursor's row count is used as the list's starting capacity; an empty result gives
          // an empty list, not null.
          final List<SearchHistoryDto> _result = new ArrayList<SearchHistoryDto>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SearchHistoryDto _item = new SearchHistoryDto();
            // Integer and Long columns are checked for NULL first, because getInt and getLong
            // cannot report it.
            _item.setId(_cursor.isNull(_cursorIndexOfId) ? null : _cursor.getInt(_cursorIndexOfId));
            _item.setSearchText(_cursor.getString(_cursorIndexOfSearchText));
            _item.setSearchTime(_cursor.isNull(_cursorIndexOfSearchTime) ? null : _cursor.getLong(_cursorIndexOfSearchTime));
            _item.setSearchType(_cursor.getString(_cursorIndexOfSearchType));
            _item.setUserId(_cursor.isNull(_cursorIndexOfUserId) ? null : _cursor.getLong(_cursorIndexOfUserId));
            _result.add(_item);
          }
          return _result;
        } finally {
          // Cursor and query are released even if mapping a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    });
  }
}
