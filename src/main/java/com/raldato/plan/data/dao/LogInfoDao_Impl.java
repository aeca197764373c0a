/*
 * Stores and reads log entries in the LogInfo table. insert replaces a row that clashes on a key,
 * and deleteAll empties the table through one reusable statement. The two reads run the same
 * newest-100 query: loadAll as a Flowable that re-runs on each LogInfo change, loadAllLog as a
 * list that blocks the caller. Both parse rows through __readList, which requires all four columns
 * to be present.
 */
package com.raldato.plan.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.raldato.plan.data.bean.LogInfo;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LogInfoDao_Impl implements LogInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfLogInfo;

  // Compiled once and shared. Each acquire must be paired with a release, which deleteAll does in
  // its finally block.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public LogInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLogInfo = new EntityInsertionAdapter<LogInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `LogInfo`(`createTime`,`tag`,`message`,`status`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LogInfo value) {
        // createTime and status are bound with no null check; only tag and message may become
        // NULL.
        stmt.bindLong(1, value.getCreateTime());
        if (value.getTag() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTag());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMessage());
        }
        stmt.bindLong(4, value.getStatus());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM LogInfo";
        return _query;
      }
    };
  }

  @Override
  public void insert(final LogInfo entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLogInfo.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after the
    // transaction ends, so it returns to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Flowable<List<LogInfo>> loadAll() {
    // Returns at most 100 rows, newest createTime first. Older entries stay in the table but never
    // appear here.
    final String _sql = "select * from LogInfo  order by  createTime desc limit 100";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(__db, false, new String[]{"LogInfo"}, new Callable<List<LogInfo>>() {
      @Override
      public List<LogInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          return __readList(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement stays acquired for the Flowable's lifetime, because each re-run of call
        // reuses it.
        _statement.release();
      }
    });
  }

  @Override
  public List<LogInfo> loadAllLog() {
    final String _sql = "select * from LogInfo  order by  createTime desc limit 100";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Runs on the calling thread and blocks it until the cursor has been read.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      return __readList(_cursor);
    } finally {
      _cursor.close();
      // Unlike the Flowable query, this statement is released as soon as the list has been built.
      _statement.release();
    }
  }

  private List<LogInfo> __readList(Cursor _cursor) {
    // getColumnIndexOrThrow turns a missing column into an exception. The other DAOs here leave
    // the field at its default instead.
    final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
    final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow("tag");
    final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
    final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
    final List<LogInfo> _result = new ArrayList<LogInfo>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final LogInfo _item = new LogInfo();
      _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
      // A NULL tag or message comes back as null.
      _item.setTag(_cursor.getString(_cursorIndexOfTag));
      _item.setMessage(_cursor.getString(_cursorIndexOfMessage));
      _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
      _result.add(_item);
    }
    return _result;
  }
}
