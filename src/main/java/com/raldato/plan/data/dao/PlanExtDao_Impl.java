/*
 * Implements PlanExtDao on a Room database, storing PlanExt rows with insert-or-replace and
 * matching deletes and single-column updates by extPlanId. Reads fetch one row, either by
 * extPlanId or by the highest ordering value, and turn it into a PlanExt through cursorToPlanExt.
 * Every write runs inside a transaction begun and ended in the same call. The two shared update
 * statements are acquired, bound, executed and then released in a finally block so they can be
 * reused. loadExtRx wraps the extPlanId lookup in a Flowable that re-runs whenever the PlanExt
 * table changes.
 */
package com.raldato.plan.data.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.raldato.plan.data.bean.PlanExt;

import io.reactivex.Flowable;

import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class PlanExtDao_Impl implements PlanExtDao {
  /**
   * Database handle shared by every adapter and statement below; each public method first asserts
   * it is not inside a suspending transaction before using it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfPlanExt;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPlanExt;

  private final SharedSQLiteStatement __preparedStmtOfPlanClosed;

  private final SharedSQLiteStatement __preparedStmtOfSetOperationOrder;

  public PlanExtDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means a row that conflicts on a unique constraint replaces the stored row
    // instead of failing; bind positions 1 to 5 follow the column list order in the query.
    this.__insertionAdapterOfPlanExt = new EntityInsertionAdapter<PlanExt>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `PlanExt`(`extPlanId`,`isClosed`,`categoryId`,`operationOrder`,`operationTodayOrder`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlanExt value) {
        if (value.getExtPlanId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getExtPlanId());
        }
        // isClosed is stored as the integer 1 or 0, and cursorToPlanExt reads any nonzero value
        // back as true.
        stmt.bindLong(2, value.isClosed() ? 1L : 0L);
        if (value.getCategoryId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getCategoryId());
        }
        if (value.getOperationOrder() == null) {
          stmt.bindNull(4);
        } else {
          // The Float order values are widened to double for binding and narrowed back with
          // getFloat when read, while a null wrapper is stored as SQL NULL.
          stmt.bindDouble(4, value.getOperationOrder());
        }
        if (value.getOperationTodayOrder() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.getOperationTodayOrder());
        }
      }
    };
    // The delete matches on extPlanId alone, so every other field of the PlanExt passed to delete
    // has no effect.
    this.__deletionAdapterOfPlanExt = new EntityDeletionOrUpdateAdapter<PlanExt>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `PlanExt` WHERE `extPlanId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlanExt value) {
        if (value.getExtPlanId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getExtPlanId());
        }
      }
    };
    // Shared statements are compiled once and reused; each caller acquires one and must release it
    // in finally, or the statement cannot be handed out again.
    this.__preparedStmtOfPlanClosed = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update PlanExt set isClosed =? where extPlanId =?";
        return _query;
      }
    };
    this.__preparedStmtOfSetOperationOrder = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update PlanExt set operationOrder =? where extPlanId =?";
        return _query;
      }
    };
  }

  @Override
  public void delete(PlanExt ext) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfPlanExt.handle(ext);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(PlanExt ext) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite rowid of the written row; with REPLACE a conflicting row is removed and
      // a new one inserted, so the rowid can differ from the old row's.
      final long _result = __insertionAdapterOfPlanExt.insertAndReturnId(ext);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public PlanExt loadExt(String uid) {
    final String _sql = "select * from PlanExt where extPlanId = ? limit 1";
    // The pooled query has one argument slot; it is released in finally after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null uid binds NULL, and `extPlanId = NULL` never matches in SQL, so the method then
    // returns null.
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // No matching row gives null rather than an exception, so callers must check the result.
      if(_cursor.moveToFirst()) {
        final PlanExt _result;
        _result = PlanExtDao_Impl.this.cursorToPlanExt(_cursor);
        return _result;
      } else {
        return null;
      }
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PlanExt loadExtMaxTodayOrder() {
    // In a descending sort SQLite puts NULLs last, so for operationTodayOrder values 1.0, 3.5 and
    // NULL this returns the 3.5 row; a table of only NULLs still returns one such row, and an
    // empty table returns null.
    final String _sql = "select * from PlanExt order by  operationTodayOrder desc  limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      if(_cursor.moveToFirst()) {
        final PlanExt _result;
        _result = PlanExtDao_Impl.this.cursorToPlanExt(_cursor);
        return _result;
      } else {
        return null;
      }
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PlanExt loadExtMaxWholeOrder() {
    // Same rule on operationOrder: for values 2.0, NULL and 7.25 the 7.25 row is returned.
    final String _sql = "select * from PlanExt order by  operationOrder desc  limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      if(_cursor.moveToFirst()) {
        final PlanExt _result;
        _result = PlanExtDao_Impl.this.cursorToPlanExt(_cursor);
        return _result;
      } else {
        return null;
      }
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Flowable<PlanExt> loadExtRx(String uid) {
    final String _sql = "select * from PlanExt where extPlanId = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    // The callable runs again each time the PlanExt table is invalidated and reuses the same bound
    // statement, so the statement is released only in finalize, not after each query.
    return RxRoom.createFlowable(__db, false, new String[]{"PlanExt"}, new Callable<PlanExt>() {
      @Override
      public PlanExt call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          if(_cursor.moveToFirst()) {
            final PlanExt _result;
            _result = PlanExtDao_Impl.this.cursorToPlanExt(_cursor);
            return _result;
          } else {
            return null;
          }
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void planClosed(String extPlanId, boolean close) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfPlanClosed.acquire();
    int _argIndex = 1;
    // The boolean is stored as 1 or 0, the same encoding the insertion adapter uses.
    _stmt.bindLong(_argIndex, close ? 1L : 0L);
    _argIndex = 2;
    if (extPlanId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, extPlanId);
    }
    // Arguments are bound before the transaction starts; only the execution runs inside it, and an
    // exception skips setTransactionSuccessful so the update rolls back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfPlanClosed.release(_stmt);
    }
  }

  @Override
  public void setOperationOrder(String extPlanId, float order) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetOperationOrder.acquire();
    int _argIndex = 1;
    // The float is widened to double for binding; no row changes when extPlanId is null or
    // unknown.
    _stmt.bindDouble(_argIndex, order);
    _argIndex = 2;
    if (extPlanId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, extPlanId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetOperationOrder.release(_stmt);
    }
  }

  @Override
  public void insert(List<PlanExt> exts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction, so an exception on any element rolls back
      // all of them; an empty list writes nothing.
      __insertionAdapterOfPlanExt.insert(exts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Columns are looked up by name, and a missing column (index -1) leaves that field at whatever
   * new PlanExt() sets. NULL categoryId and order values stay null rather than becoming 0, because
   * getInt and getFloat would return 0 for NULL.
   */
  private PlanExt cursorToPlanExt(Cursor cursor) {
    final int _cursorIndexOfExtPlanId = cursor.getColumnIndex("extPlanId");
    final int _cursorIndexOfClosed = cursor.getColumnIndex("isClosed");
    final int _cursorIndexOfCategoryId = cursor.getColumnIndex("categoryId");
    final int _cursorIndexOfOperationOrder = cursor.getColumnIndex("operationOrder");
    final int _cursorIndexOfOperationTodayOrder = cursor.getColumnIndex("operationTodayOrder");
    final PlanExt _item;
    _item = new PlanExt();
    if (_cursorIndexOfExtPlanId != -1) {
      final String _tmpExtPlanId;
      _tmpExtPlanId = cursor.getString(_cursorIndexOfExtPlanId);
      _item.setExtPlanId(_tmpExtPlanId);
    }
    if (_cursorIndexOfClosed != -1) {
      final boolean _tmpClosed;
      final int _tmp;
      _tmp = cursor.getInt(_cursorIndexOfClosed);
      _tmpClosed = _tmp != 0;
      _item.setClosed(_tmpClosed);
    }
    if (_cursorIndexOfCategoryId != -1) {
      final Integer _tmpCategoryId;
      if (cursor.isNull(_cursorIndexOfCategoryId)) {
        _tmpCategoryId = null;
      } else {
        _tmpCategoryId = cursor.getInt(_cursorIndexOfCategoryId);
      }
      _item.setCategoryId(_tmpCategoryId);
    }
    if (_cursorIndexOfOperationOrder != -1) {
      final Float _tmpOperationOrder;
      if (cursor.isNull(_cursorIndexOfOperationOrder)) {
        _tmpOperationOrder = null;
      } else {
        _tmpOperationOrder = cursor.getFloat(_cursorIndexOfOperationOrder);
      }
      _item.setOperationOrder(_tmpOperationOrder);
    }
    if (_cursorIndexOfOperationTodayOrder != -1) {
      final Float _tmpOperationTodayOrder;
      if (cursor.isNull(_cursorIndexOfOperationTodayOrder)) {
        _tmpOperationTodayOrder = null;
      } else {
        _tmpOperationTodayOrder = cursor.getFloat(_cursorIndexOfOperationTodayOrder);
      }
      _item.setOperationTodayOrder(_tmpOperationTodayOrder);
    }
    return _item;
  }
}
