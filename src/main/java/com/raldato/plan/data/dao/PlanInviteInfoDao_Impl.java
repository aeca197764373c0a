/*
 * Implements PlanInviteInfoDao on a Room database, writing PlanInviteInfo rows with
 * insert-or-replace. It updates the deal column or deletes rows matched by planId, and streams all
 * rows with a given deal value as a Flowable list. The entity's targetId is stored in and read
 * from the planId column. Writes run in transactions, and shared statements are acquired per call
 * and released in finally.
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

import com.raldato.plan.data.bean.PlanInviteInfo;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class PlanInviteInfoDao_Impl implements PlanInviteInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfPlanInviteInfo;

  private final SharedSQLiteStatement __preparedStmtOfUpdateDeal;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPlanId;

  public PlanInviteInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Position 1 takes getTargetId because the entity's target id lives in the planId column. type
    // is a primitive int, so it is always bound and never NULL.
    this.__insertionAdapterOfPlanInviteInfo = new EntityInsertionAdapter<PlanInviteInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `PlanInviteInfo`(`planId`,`userId`,`deal`,`type`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlanInviteInfo value) {
        if (value.getTargetId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTargetId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getDeal() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDeal());
        }
        stmt.bindLong(4, value.getType());
      }
    };
    this.__preparedStmtOfUpdateDeal = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // In SQLite `==` is the same equality as `=`; every row whose planId matches gets the new
        // deal.
        final String _query = "update PlanInviteInfo set `deal` =? where `planId`==?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByPlanId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row with that planId; a null planId binds NULL, which matches no row.
        final String _query = "delete from PlanInviteInfo where`planId`=?";
        return _query;
      }
    };
  }

  @Override
  public void deleteByPlanId(String planId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPlanId.acquire();
    int _argIndex = 1;
    if (planId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, planId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByPlanId.release(_stmt);
    }
  }

  @Override
  public void insert(PlanInviteInfo info) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Uses insert rather than insertAndReturnId, so the rowid is discarded and the method
      // returns nothing.
      __insertionAdapterOfPlanInviteInfo.insert(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flowable<List<PlanInviteInfo>> loadWithDeal(String deal) {
    final String _sql = "select * from PlanInviteInfo where deal = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deal == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deal);
    }
    // The query re-runs and emits a fresh list whenever PlanInviteInfo changes; the statement is
    // reused across runs, so it is released only in finalize.
    return RxRoom.createFlowable(__db, false, new String[]{"PlanInviteInfo"}, new Callable<List<PlanInviteInfo>>() {
      @Override
      public List<PlanInviteInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // The list is pre-sized from the cursor's row count, and no matching row yields an empty
          // list rather than null.
          final List<PlanInviteInfo> _result = new ArrayList<PlanInviteInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PlanInviteInfo _item;
            _item = PlanInviteInfoDao_Impl.this.cursorToPlanInviteInfo(_cursor);
            _result.add(_item);
          }
          return _result;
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
  public void updateDeal(String planId, String deal) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDeal.acquire();
    int _argIndex = 1;
    // deal fills the SET placeholder at position 1 and planId fills the WHERE placeholder at
    // position 2; swapping them would write the plan id into deal.
    if (deal == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, deal);
    }
    _argIndex = 2;
    if (planId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, planId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDeal.release(_stmt);
    }
  }

  /**
   * Builds the entity through its four-argument constructor. A missing column gives null for the
   * string fields and 0 for type, and a NULL stored value comes back from getString as null.
   */
  private PlanInviteInfo cursorToPlanInviteInfo(Cursor cursor) {
    final int _cursorIndexOfTargetId = cursor.getColumnIndex("planId");
    final int _cursorIndexOfUserId = cursor.getColumnIndex("userId");
    final int _cursorIndexOfDeal = cursor.getColumnIndex("deal");
    final int _cursorIndexOfType = cursor.getColumnIndex("type");
    final String _tmpTargetId;
    if (_cursorIndexOfTargetId == -1) {
      _tmpTargetId = null;
    } else {
      _tmpTargetId = cursor.getString(_cursorIndexOfTargetId);
    }
    final String _tmpUserId;
    if (_cursorIndexOfUserId == -1) {
      _tmpUserId = null;
    } else {
      _tmpUserId = cursor.getString(_cursorIndexOfUserId);
    }
    final String _tmpDeal;
    if (_cursorIndexOfDeal == -1) {
      _tmpDeal = null;
    } else {
      _tmpDeal = cursor.getString(_cursorIndexOfDeal);
    }
    final int _tmpType;
    if (_cursorIndexOfType == -1) {
      _tmpType = 0;
    } else {
      _tmpType = cursor.getInt(_cursorIndexOfType);
    }
    final PlanInviteInfo _item;
    _item = new PlanInviteInfo(_tmpTargetId,_tmpUserId,_tmpDeal,_tmpType);
    return _item;
  }
}
