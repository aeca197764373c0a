/*
 * Reads and writes the PlanStatistics table through a RoomDatabase. An insertion adapter writes
 * all thirteen columns with insert-or-replace, and a deletion adapter removes rows matched on the
 * planId and userId pair. Every read runs a select and turns each cursor row into an object
 * through __PlanStatistics_cursorToData. The blocking writes wrap each adapter call in its own
 * transaction, and the blocking reads release their pooled statement in a finally block. The
 * Flowable reads build and bind their statement once, then let RxRoom rerun that same statement
 * whenever the PlanStatistics table is reported as changed.
 */
package com.raldato.plan.data.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.raldato.plan.data.bean.PlanStatistics;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class PlanStatisticsDao_Impl implements PlanStatisticsDao {
  /**
   * Shared by both adapters and every query, so all transactions and statements in this class run
   * against this one database.
   */
  private final RoomDatabase __db;

  /**
   * Because of OR REPLACE, a row that clashes with an existing one on a primary key or unique
   * column replaces the stored row instead of failing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPlanStatistics;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPlanStatistics;

  public PlanStatisticsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlanStatistics = new EntityInsertionAdapter<PlanStatistics>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `PlanStatistics`(`planId`,`userId`,`checkInNum`,`checkInNumOfToday`,`checkInNumOfWeek`,`checkInNumOfMonth`,`checkInFailNum`,`checkInSeriesNum`,`mostCheckInSeriesNum`,`lastClockInTime`,`lastClockInState`,`checkInTimeOfWeek`,`checkInTimeOfMonth`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlanStatistics value) {
        // Placeholder indexes follow the column order of the INSERT text, from 1 for planId to 13
        // for checkInTimeOfMonth, so adding or reordering a column means changing both together.
        // The two string ids bind SQL NULL when null, and the numeric getters bind directly.
        if (value.getPlanId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPlanId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        stmt.bindLong(3, value.getCheckInNum());
        stmt.bindLong(4, value.getCheckInNumOfToday());
        stmt.bindLong(5, value.getCheckInNumOfWeek());
        stmt.bindLong(6, value.getCheckInNumOfMonth());
        stmt.bindLong(7, value.getCheckInFailNum());
        stmt.bindLong(8, value.getCheckInSeriesNum());
        stmt.bindLong(9, value.getMostCheckInSeriesNum());
        // lastClockInTime goes through the same bindLong as the counters; it is the one column the
        // mapper reads back with getLong rather than getInt.
        stmt.bindLong(10, value.getLastClockInTime());
        stmt.bindLong(11, value.getLastClockInState());
        stmt.bindLong(12, value.getCheckInTimeOfWeek());
        stmt.bindLong(13, value.getCheckInTimeOfMonth());
      }
    };
    // Deletes by the planId plus userId pair only, so the other fields of the passed object are
    // ignored. A null in either part binds NULL, and since `= NULL` is never true in SQL, such an
    // object deletes nothing.
    this.__deletionAdapterOfPlanStatistics = new EntityDeletionOrUpdateAdapter<PlanStatistics>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `PlanStatistics` WHERE `planId` = ? AND `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlanStatistics value) {
        if (value.getPlanId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPlanId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
      }
    };
  }

  @Override
  public void delete(PlanStatistics statistics) {
    // Room throws here if this blocking call is made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // If handle throws, setTransactionSuccessful is skipped and endTransaction rolls the delete
    // back.
    __db.beginTransaction();
    try {
      __deletionAdapterOfPlanStatistics.handle(statistics);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(PlanStatistics statistics) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Insert-or-replace means calling insert again for a row with the same key overwrites the
      // stored counters rather than adding a second row.
      __insertionAdapterOfPlanStatistics.insert(statistics);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flowable<List<PlanStatistics>> loadAllStatisticsRx() {
    final String _sql = "select * from PlanStatistics";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // RxRoom reruns call() each time the PlanStatistics table is invalidated and emits the freshly
    // read full list; the false argument means the query is not run inside a transaction.
    return RxRoom.createFlowable(__db, false, new String[]{"PlanStatistics"}, new Callable<List<PlanStatistics>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<PlanStatistics> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Sizing the list from getCount means an empty table yields an empty list, never null.
          final List<PlanStatistics> _result = new ArrayList<PlanStatistics>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PlanStatistics _item;
            _item = __PlanStatistics_cursorToData(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public PlanStatistics loadStatistics(String planId) {
    // limit 1 keeps at most one row. A null planId binds NULL, which `planId = ?` never matches,
    // so the method returns null.
    final String _sql = "select * from PlanStatistics where planId = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (planId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, planId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final PlanStatistics _result;
      if(_cursor.moveToFirst()) {
        _result = __PlanStatistics_cursorToData(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Release returns the statement to RoomSQLiteQuery's shared pool, so it must come last and
      // the statement must not be used afterwards.
      _statement.release();
    }
  }

  @Override
  public List<PlanStatistics> loadStatisticsList(List<String> planIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The IN list gets one placeholder per id. For ids a, b and c the SQL ends in `in (?,?,?)`,
    // the statement is acquired with 3 arguments, and the loop binds them at indexes 1, 2 and 3.
    // planIds must not be null, since size() is called on it. Null entries bind NULL and match
    // nothing, and an id with no row simply adds nothing to the result.
    _stringBuilder.append("select * from PlanStatistics where planId in (");
    final int _inputSize = planIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The leading 0 is the number of fixed arguments placed before the IN list, and there are
    // none.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : planIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Rows come back in the order SQLite returns them, not in the order of planIds.
      final List<PlanStatistics> _result = new ArrayList<PlanStatistics>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PlanStatistics _item_1;
        _item_1 = __PlanStatistics_cursorToData(_cursor);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Flowable<List<PlanStatistics>> loadStatisticsListRx(List<String> planIds) {
    // Builds and binds the SQL the same way as loadStatisticsList, but does it when this method is
    // called, so later changes to the planIds list do not affect the query the Flowable keeps
    // rerunning.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select * from PlanStatistics where planId in (");
    final int _inputSize = planIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : planIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    return RxRoom.createFlowable(__db, false, new String[]{"PlanStatistics"}, new Callable<List<PlanStatistics>>() {
      @Override
      protected void finalize() {
        // Released on finalize for the same reason as in loadAllStatisticsRx, because each table
        // change reuses this bound statement.
        _statement.release();
      }

      @Override
      public List<PlanStatistics> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final List<PlanStatistics> _result = new ArrayList<PlanStatistics>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PlanStatistics _item_1;
            _item_1 = __PlanStatistics_cursorToData(_cursor);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public Flowable<PlanStatistics> loadStatisticsRx(String planId) {
    final String _sql = "select * from PlanStatistics where planId = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (planId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, planId);
    }
    // When no row matches, call() returns null and RxRoom emits nothing for that run instead of a
    // null item.
    return RxRoom.createFlowable(__db, false, new String[]{"PlanStatistics"}, new Callable<PlanStatistics>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public PlanStatistics call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final PlanStatistics _result;
          if(_cursor.moveToFirst()) {
            _result = __PlanStatistics_cursorToData(_cursor);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }
  
  private PlanStatistics __PlanStatistics_cursorToData(Cursor _cursor) {
    // getColumnIndex returns -1 for a column the cursor lacks. In that case the matching field
    // keeps the value a new PlanStatistics gives it, instead of the read failing.
    final int _cursorIndexOfPlanId = _cursor.getColumnIndex("planId");
    final int _cursorIndexOfUserId = _cursor.getColumnIndex("userId");
    final int _cursorIndexOfCheckInNum = _cursor.getColumnIndex("checkInNum");
    final int _cursorIndexOfCheckInNumOfToday = _cursor.getColumnIndex("checkInNumOfToday");
    final int _cursorIndexOfCheckInNumOfWeek = _cursor.getColumnIndex("checkInNumOfWeek");
    final int _cursorIndexOfCheckInNumOfMonth = _cursor.getColumnIndex("checkInNumOfMonth");
    final int _cursorIndexOfCheckInFailNum = _cursor.getColumnIndex("checkInFailNum");
    final int _cursorIndexOfCheckInSeriesNum = _cursor.getColumnIndex("checkInSeriesNum");
    final int _cursorIndexOfMostCheckInSeriesNum = _cursor.getColumnIndex("mostCheckInSeriesNum");
    final int _cursorIndexOfLastClockInTime = _cursor.getColumnIndex("lastClockInTime");
    final int _cursorIndexOfLastClockInState = _cursor.getColumnIndex("lastClockInState");
    final int _cursorIndexOfCheckInTimeOfWeek = _cursor.getColumnIndex("checkInTimeOfWeek");
    final int _cursorIndexOfCheckInTimeOfMonth = _cursor.getColumnIndex("checkInTimeOfMonth");
    final PlanStatistics _item = new PlanStatistics();
    if (_cursorIndexOfPlanId != -1) {
      // getString yields null for a NULL column, so a null planId or userId written by the insert
      // adapter reads back as null.
      _item.setPlanId(_cursor.getString(_cursorIndexOfPlanId));
    }
    if (_cursorIndexOfUserId != -1) {
      _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
    }
    if (_cursorIndexOfCheckInNum != -1) {
      // The counters are read with getInt, matching the int-sized values the bind step wrote with
      // bindLong.
      _item.setCheckInNum(_cursor.getInt(_cursorIndexOfCheckInNum));
    }
    if (_cursorIndexOfCheckInNumOfToday != -1) {
      _item.setCheckInNumOfToday(_cursor.getInt(_cursorIndexOfCheckInNumOfToday));
    }
    if (_cursorIndexOfCheckInNumOfWeek != -1) {
      _item.setCheckInNumOfWeek(_cursor.getInt(_cursorIndexOfCheckInNumOfWeek));
    }
    if (_cursorIndexOfCheckInNumOfMonth != -1) {
      _item.setCheckInNumOfMonth(_cursor.getInt(_cursorIndexOfCheckInNumOfMonth));
    }
    if (_cursorIndexOfCheckInFailNum != -1) {
      _item.setCheckInFailNum(_cursor.getInt(_cursorIndexOfCheckInFailNum));
    }
    if (_cursorIndexOfCheckInSeriesNum != -1) {
      _item.setCheckInSeriesNum(_cursor.getInt(_cursorIndexOfCheckInSeriesNum));
    }
    if (_cursorIndexOfMostCheckInSeriesNum != -1) {
      _item.setMostCheckInSeriesNum(_cursor.getInt(_cursorIndexOfMostCheckInSeriesNum));
    }
    if (_cursorIndexOfLastClockInTime != -1) {
      _item.setLastClockInTime(_cursor.getLong(_cursorIndexOfLastClockInTime));
    }
    if (_cursorIndexOfLastClockInState != -1) {
      _item.setLastClockInState(_cursor.getInt(_cursorIndexOfLastClockInState));
    }
    if (_cursorIndexOfCheckInTimeOfWeek != -1) {
      _item.setCheckInTimeOfWeek(_cursor.getInt(_cursorIndexOfCheckInTimeOfWeek));
    }
    if (_cursorIndexOfCheckInTimeOfMonth != -1) {
      _item.setCheckInTimeOfMonth(_cursor.getInt(_cursorIndexOfCheckInTimeOfMonth));
    }
    // A fresh object is built for every row, so the list methods never share instances between
    // rows.
    return _item;
  }
}
