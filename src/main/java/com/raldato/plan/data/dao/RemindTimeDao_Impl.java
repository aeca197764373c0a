/*
 * Reads and writes reminder rows of the RemindTime table through Room. Writes go through three
 * paths: the insertion adapter for one row or a whole list with INSERT OR REPLACE, the deletion
 * adapter matching on the key column, and two shared update statements that change plan names by
 * planId or the event id and on/off flag by key. Each write runs in its own transaction, and each
 * read maps rows through __convertRemindTime, which reads booleans stored as 1 or 0. queryByPlan
 * returns a Flowable that runs its select again whenever Room reports the RemindTime table
 * changed, while queryByPlanSync returns one snapshot.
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

import com.raldato.plan.data.bean.RemindTime;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class RemindTimeDao_Impl implements RemindTimeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfRemindTime;

  /**
   * Builds a DELETE that matches only on key, so the other fields of the passed object play no
   * part in which row is removed.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRemindTime;

  /**
   * Shared statements are compiled once and handed out by acquire; each caller must release after
   * use so the same statement can be handed out again.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateRemindName;

  private final SharedSQLiteStatement __preparedStmtOfUpdateOpenStatus;

  public RemindTimeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRemindTime = new EntityInsertionAdapter<RemindTime>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `RemindTime`(`key`,`planId`,`planName`,`planIcon`,`dayFrequency`,`hourTime`,`minuteTime`,`open`,`eventId`,`strong`,`ta`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Positions follow the column list above: key 1 through minuteTime 7, then open 8, eventId
      // 9, strong 10 and ta 11.
      @Override
      public void bind(SupportSQLiteStatement stmt, RemindTime value) {
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
        if (value.getPlanId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPlanId());
        }
        if (value.getPlanName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPlanName());
        }
        if (value.getPlanIcon() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPlanIcon());
        }
        if (value.getDayFrequency() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDayFrequency());
        }
        if (value.getHourTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getHourTime());
        }
        if (value.getMinuteTime() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMinuteTime());
        }
        // SQLite has no boolean type, so open, strong and ta are stored as 1 for true and 0 for
        // false; eventId is a primitive long and is bound as is.
        final int _tmp;
        _tmp = value.getOpen() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        stmt.bindLong(9, value.getEventId());
        final int _tmp_1;
        _tmp_1 = value.getStrong() ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getTa() ? 1 : 0;
        stmt.bindLong(11, _tmp_2);
      }
    };
    this.__deletionAdapterOfRemindTime = new EntityDeletionOrUpdateAdapter<RemindTime>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `RemindTime` WHERE `key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RemindTime value) {
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
      }
    };
    this.__preparedStmtOfUpdateRemindName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A null planId binds NULL, and planId == NULL is never true in SQL, so such a call
        // updates no rows.
        final String _query = "update RemindTime set `planName` =? where `planId`==?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateOpenStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders are bound in the order eventId, open, key, and updateOpenStatus must keep
        // that order.
        final String _query = "update RemindTime set `eventId` =? , `open` =? where `key`==?";
        return _query;
      }
    };
  }

  /**
   * Builds a RemindTime entirely through its constructor. A column absent from the cursor (index
   * -1) falls back to null for strings, false for the three flags and 0 for eventId; a present
   * flag column is true for any non-zero integer, so a stored 2 also reads as true.
   */
  private RemindTime __convertRemindTime(Cursor cursor) {
    final int _cursorIndexOfKey = cursor.getColumnIndex("key");
    final int _cursorIndexOfPlanId = cursor.getColumnIndex("planId");
    final int _cursorIndexOfPlanName = cursor.getColumnIndex("planName");
    final int _cursorIndexOfPlanIcon = cursor.getColumnIndex("planIcon");
    final int _cursorIndexOfDayFrequency = cursor.getColumnIndex("dayFrequency");
    final int _cursorIndexOfHourTime = cursor.getColumnIndex("hourTime");
    final int _cursorIndexOfMinuteTime = cursor.getColumnIndex("minuteTime");
    final int _cursorIndexOfOpen = cursor.getColumnIndex("open");
    final int _cursorIndexOfEventId = cursor.getColumnIndex("eventId");
    final int _cursorIndexOfStrong = cursor.getColumnIndex("strong");
    final int _cursorIndexOfTa = cursor.getColumnIndex("ta");
    String _tmpKey;
    if (_cursorIndexOfKey == -1) {
      _tmpKey = null;
    } else {
      _tmpKey = cursor.getString(_cursorIndexOfKey);
    }
    String _tmpPlanId;
    if (_cursorIndexOfPlanId == -1) {
      _tmpPlanId = null;
    } else {
      _tmpPlanId = cursor.getString(_cursorIndexOfPlanId);
    }
    String _tmpPlanName;
    if (_cursorIndexOfPlanName == -1) {
      _tmpPlanName = null;
    } else {
      _tmpPlanName = cursor.getString(_cursorIndexOfPlanName);
    }
    String _tmpPlanIcon;
    if (_cursorIndexOfPlanIcon == -1) {
      _tmpPlanIcon = null;
    } else {
      _tmpPlanIcon = cursor.getString(_cursorIndexOfPlanIcon);
    }
    String _tmpDayFrequency;
    if (_cursorIndexOfDayFrequency == -1) {
      _tmpDayFrequency = null;
    } else {
      _tmpDayFrequency = cursor.getString(_cursorIndexOfDayFrequency);
    }
    String _tmpHourTime;
    if (_cursorIndexOfHourTime == -1) {
      _tmpHourTime = null;
    } else {
      _tmpHourTime = cursor.getString(_cursorIndexOfHourTime);
    }
    String _tmpMinuteTime;
    if (_cursorIndexOfMinuteTime == -1) {
      _tmpMinuteTime = null;
    } else {
      _tmpMinuteTime = cursor.getString(_cursorIndexOfMinuteTime);
    }
    boolean _tmpOpen;
    if (_cursorIndexOfOpen == -1) {
      _tmpOpen = false;
    } else {
      final int _tmp;
      _tmp = cursor.getInt(_cursorIndexOfOpen);
      _tmpOpen = (_tmp != 0);
    }
    long _tmpEventId;
    if (_cursorIndexOfEventId == -1) {
      _tmpEventId = 0;
    } else {
      _tmpEventId = cursor.getLong(_cursorIndexOfEventId);
    }
    boolean _tmpStrong;
    if (_cursorIndexOfStrong == -1) {
      _tmpStrong = false;
    } else {
      final int _tmp_1;
      _tmp_1 = cursor.getInt(_cursorIndexOfStrong);
      _tmpStrong = (_tmp_1 != 0);
    }
    boolean _tmpTa;
    if (_cursorIndexOfTa == -1) {
      _tmpTa = false;
    } else {
      final int _tmp_2;
      _tmp_2 = cursor.getInt(_cursorIndexOfTa);
      _tmpTa = (_tmp_2 != 0);
    }
    final RemindTime _result = new RemindTime(_tmpKey,_tmpPlanId,_tmpPlanName,_tmpPlanIcon,_tmpDayFrequency,_tmpHourTime,_tmpMinuteTime,_tmpOpen,_tmpEventId,_tmpStrong,_tmpTa);
    return _result;
  }

  @Override
  public void delete(RemindTime time) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the keyed DELETE; a key that matches no row leaves the table unchanged and
      // raises no error.
      __deletionAdapterOfRemindTime.handle(time);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(RemindTime time) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRemindTime.insert(time);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<RemindTime> loadAll() {
    final String _sql = "select * from RemindTime";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // getCount sizes the list up front; the cursor starts before the first row, so an empty
      // table gives an empty list, not null.
      final List<RemindTime> _result = new ArrayList<RemindTime>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RemindTime _item;
        _item = __convertRemindTime(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Flowable<List<RemindTime>> queryByPlan(String planId) {
    final String _sql = "select * from RemindTime where planId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null planId binds NULL, and planId = NULL matches nothing in SQL, so the result is an
    // empty list rather than the rows whose planId is null.
    if (planId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, planId);
    }
    // Room calls call again each time the RemindTime table is invalidated, and the Flowable emits
    // the new list. The bound statement is therefore kept across runs and released only in
    // finalize, when the Callable is garbage collected, instead of after each query.
    return RxRoom.createFlowable(__db, false, new String[]{"RemindTime"}, new Callable<List<RemindTime>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<RemindTime> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final List<RemindTime> _result = new ArrayList<RemindTime>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RemindTime _item;
            _item = __convertRemindTime(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement has to stay usable for later runs.
          _cursor.close();
        }
      }
    });
  }

  @Override
  public List<RemindTime> queryByPlanSync(String planId) {
    final String _sql = "select * from RemindTime where planId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (planId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, planId);
    }
    // This blocks the caller for a single result and releases the statement as soon as the cursor
    // is done.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final List<RemindTime> _result = new ArrayList<RemindTime>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RemindTime _item;
        _item = __convertRemindTime(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Example: updateOpenStatus("r1", 42L, true) binds 42 at 1, 1 at 2 and "r1" at 3, setting
   * eventId 42 and open 1 on the row whose key is r1; other columns stay as they were.
   */
  @Override
  public void updateOpenStatus(String key, long eventId, boolean open) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateOpenStatus.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, eventId);
    _argIndex = 2;
    final int _tmp;
    _tmp = open ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    if (key == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, key);
    }
    // Binding happens before the transaction opens; the shared statement is released in finally
    // even when the update throws, so the next caller can acquire it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateOpenStatus.release(_stmt);
    }
  }

  /**
   * Renames every reminder that belongs to planId, since this update matches on planId rather than
   * key.
   */
  @Override
  public void updateRemindName(String planId, String planName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRemindName.acquire();
    int _argIndex = 1;
    if (planName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, planName);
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
      __preparedStmtOfUpdateRemindName.release(_stmt);
    }
  }

  /**
   * All rows in the list are inserted in one transaction: if any insert throws,
   * setTransactionSuccessful is skipped and none of them are kept. An empty list commits with no
   * change.
   */
  @Override
  public void insert(List<RemindTime> time) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRemindTime.insert(time);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
