/*
 * Reads and writes Record rows for plans and users. Each write runs in its own transaction.
 * Per-plan updates and deletes reuse shared statements through __execute. Queries bind their
 * arguments through __acquire and then return a blocking list, a single row, or a Flowable that
 * re-runs on every Record change. Most reads keep only state 0. updateTime 0 is what the
 * local-record queries select: deleteUploadRecords removes a plan's other rows, and
 * updateRecordTime sets all of a plan's rows to 0.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.raldato.plan.data.bean.Record;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * DAO for Record. ping and zan are stored as JSON text through Record's comment and like converters.
 * Query arguments bind in the order they appear in the SQL, not in the order of the method parameters.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RecordDao_Impl implements RecordDao {
  private final RoomDatabase __db;

  // Binds all ten columns; zan and ping go through their converters to text first.
  private final EntityInsertionAdapter __insertionAdapterOfRecord;

  // Both converters are created once per DAO and shared by the insert binder and the cursor
  // converter, so rows are written and read with the same instances.
  private final Record.RecordLikeConverter __recordLikeConverter = new Record.RecordLikeConverter();

  private final Record.RecordCommentConverter __recordCommentConverter = new Record.RecordCommentConverter();

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRecord;

  // Compiled once and handed out by acquire and release in __execute.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByPlanId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteUploadRecords;

  private final SharedSQLiteStatement __preparedStmtOfUpdateRecordTime;

  public RecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecord = new EntityInsertionAdapter<Record>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Record`(`recordId`,`planId`,`userId`,`clockInDate`,`createTime`,`state`,`attributes`,`zan`,`ping`,`updateTime`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Record value) {
        __bindString(stmt, 1, value.getRecordId());
        __bindString(stmt, 2, value.getPlanId());
        __bindString(stmt, 3, value.getUserId());
        stmt.bindLong(4, value.getClockInDate());
        stmt.bindLong(5, value.getCreateTime());
        stmt.bindLong(6, value.getState());
        __bindString(stmt, 7, value.getAttributes());
        // zan and ping are stored as whatever text their converters return; a null is bound as SQL
        // NULL.
        __bindString(stmt, 8, __recordLikeConverter.toJson(value.getZan()));
        __bindString(stmt, 9, __recordCommentConverter.toJson(value.getPing()));
        stmt.bindLong(10, value.getUpdateTime());
      }
    };
    this.__deletionAdapterOfRecord = new EntityDeletionOrUpdateAdapter<Record>(__db) {
      @Override
      public String createQuery() {
        // Keyed by recordId alone, so delete(Record) and delete(List) ignore every other field.
        return "DELETE FROM `Record` WHERE `recordId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Record value) {
        __bindString(stmt, 1, value.getRecordId());
      }
    };
    this.__preparedStmtOfDeleteByPlanId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM Record WHERE planId = ?";
      }
    };
    this.__preparedStmtOfDeleteUploadRecords = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rows with updateTime 0 stay, so for the given plan only rows with a nonzero updateTime
        // are removed.
        return "DELETE FROM Record where planId = ?  and updateTime!= 0 ";
      }
    };
    this.__preparedStmtOfUpdateRecordTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Afterwards every row of the plan has updateTime 0, which the local-record queries
        // select.
        return "update Record set `updateTime` =0 where `planId`==?";
      }
    };
  }

  // Binds NULL for a null string, because bindString does not accept null.
  private static void __bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  /** Binds String (or null) and Long/Integer arguments at 1..n. */
  private static RoomSQLiteQuery __acquire(String sql, Object... args) {
    // Arguments number from 1, hence _i + 1. For ("p1", 1700L) the string binds at 1 and the long
    // at 2. An argument that is neither a String nor a Number throws ClassCastException.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, args.length);
    for (int _i = 0; _i < args.length; _i++) {
      if (args[_i] == null) {
        _statement.bindNull(_i + 1);
      } else if (args[_i] instanceof String) {
        _statement.bindString(_i + 1, (String) args[_i]);
      } else {
        _statement.bindLong(_i + 1, ((Number) args[_i]).longValue());
      }
    }
    return _statement;
  }

  // The caller owns the statement; this method only opens, reads and closes the cursor.
  private List<Record> __readList(RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final List<Record> _result = new ArrayList<Record>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comRaldatoPlanDataBeanRecord(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  private List<Record> __queryList(String sql, Object... args) {
    final RoomSQLiteQuery _statement = __acquire(sql, args);
    // The assertion comes after the statement is acquired but before the try, so a failing check
    // leaves that statement unreleased.
    __db.assertNotSuspendingTransaction();
    try {
      return __readList(_statement);
    } finally {
      _statement.release();
    }
  }

  private Record __queryFirst(String sql, Object... args) {
    final RoomSQLiteQuery _statement = __acquire(sql, args);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Only the first row is converted; no row gives null.
      return _cursor.moveToFirst() ? __entityCursorConverter_comRaldatoPlanDataBeanRecord(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private Flowable<List<Record>> __flowableList(String sql, Object... args) {
    final RoomSQLiteQuery _statement = __acquire(sql, args);
    // The statement stays acquired and bound for as long as the Flowable lives and is re-run with
    // the same arguments on each change to Record. It is released when the callable is finalized.
    return RxRoom.createFlowable(__db, false, new String[]{"Record"}, new Callable<List<Record>>() {
      @Override
      public List<Record> call() throws Exception {
        return __readList(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // All three shared statements take the plan id as their only argument, at index 1.
  private void __execute(SharedSQLiteStatement shared, String planId) {
    __db.assertNotSuspendingTransaction();
    // Bound before the transaction starts. The release in finally returns the statement for reuse
    // even when the update throws.
    final SupportSQLiteStatement _stmt = shared.acquire();
    __bindString(_stmt, 1, planId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      shared.release(_stmt);
    }
  }

  @Override
  public void insert(final Record record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Through OR REPLACE, a record whose key already exists is overwritten whole, including zan
      // and ping.
      __insertionAdapterOfRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<Record> records) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The list is written in one transaction, so one failing row rolls back the whole batch.
      __insertionAdapterOfRecord.insert(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Record record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfRecord.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<Record> record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple deletes each record by recordId, all within this one transaction.
      __deletionAdapterOfRecord.handleMultiple(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByIds(final List<String> list) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM Record WHERE recordId in (");
    final int _inputSize = list.size();
    // One placeholder per id: three ids give "in (?,?,?)", bound 1 to 3 in list order. The
    // statement is compiled on each call because its text depends on the list size.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
    int _argIndex = 1;
    for (String _item : list) {
      __bindString(_stmt, _argIndex, _item);
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByPlanId(final String planId) {
    __execute(__preparedStmtOfDeleteByPlanId, planId);
  }

  @Override
  public void deleteUploadRecords(final String planId) {
    __execute(__preparedStmtOfDeleteUploadRecords, planId);
  }

  @Override
  public void updateRecordTime(final String planId) {
    __execute(__preparedStmtOfUpdateRecordTime, planId);
  }

  @Override
  public Record loadMyLastRecord(final String planId, final String uid) {
    // Only state 0 counts. The latest clockInDate wins, and createTime breaks ties. No match
    // returns null.
    return __queryFirst("select * from Record where planId = ? and userId=? and state=0  order by clockInDate desc,createTime desc limit 1", planId, uid);
  }

  @Override
  public Record loadLastUpdateRecord(final String planId) {
    // No state filter, so the row with the largest updateTime is returned whatever its state.
    return __queryFirst("select * from Record where planId = ? order by updateTime desc limit 1", planId);
  }

  @Override
  public Flowable<List<Record>> loadRecordsFromStartDate(final String planId, final long startDate) {
    // Every date from startDate on is included, because of >=, and rows come newest createTime
    // first.
    return __flowableList("select * from Record where planId = ?  and state = 0 and clockInDate>=? order by createTime desc", planId, startDate);
  }

  @Override
  public Flowable<List<Record>> loadRecordsFromStartDate(final String uid, final String planId, final long startDate) {
    // The method takes uid first, but the arguments go planId, uid, startDate to follow the
    // placeholders in the SQL.
    return __flowableList("select * from Record where planId = ? and userId = ? and state = 0 and clockInDate>=? order by createTime desc", planId, uid, startDate);
  }

  @Override
  public Flowable<List<Record>> loadRecordsByUidDate(final String uid, final String planId, final long clockInDate) {
    return __flowableList("select * from Record where planId = ? and userId = ?  and state = 0 and clockInDate=? order by createTime desc", planId, uid, clockInDate);
  }

  @Override
  public List<Record> loadRecordsByUid(final String uid, final int limit, final int offset) {
    // limit and offset bind as numbers. Limit 20 with offset 40 returns the 41st to 60th record in
    // this order.
    return __queryList("select * from Record where  userId = ? and state = 0 order by clockInDate desc,createTime desc limit? offset?", uid, limit, offset);
  }

  @Override
  public Flowable<List<Record>> loadRecordsByUidDate(final String uid, final long clockTime) {
    // Covers all of the user's plans for that single clockInDate.
    return __flowableList("select * from Record where  userId = ? and state = 0 and clockInDate = ? order by createTime desc", uid, clockTime);
  }

  @Override
  public Record loadRecord(final String uid, final String planId, final long clockTime) {
    // The query has no ORDER BY, so when several rows share the date, limit 1 picks among them in
    // no set order.
    return __queryFirst("select * from Record where planId = ? and userId = ? and state = 0 and clockInDate = ? limit 1", planId, uid, clockTime);
  }

  @Override
  public Record loadRecordById(final String recordId) {
    // No state filter, so a record is found whatever its state.
    return __queryFirst("select * from Record where recordId = ?", recordId);
  }

  @Override
  public Flowable<List<Record>> loadRecords(final String planId) {
    return __flowableList("select * from Record where planId = ? and state = 0  order by clockInDate desc, createTime desc", planId);
  }

  @Override
  public Flowable<List<Record>> loadRecordsByDate(final String planId, final long clockInDate) {
    // At most 10 rows for one date. clockInDate is equal across them, so createTime sets the
    // order.
    return __flowableList("select * from Record where planId = ?  and state = 0  and clockInDate=? order by clockInDate desc, createTime desc limit 10", planId, clockInDate);
  }

  @Override
  public Flowable<List<Record>> loadPlanRecordsByUid(final String uid, final String planId) {
    return __flowableList("select * from Record where planId = ? and userId = ? and state = 0 order by clockInDate desc,createTime desc", planId, uid);
  }

  @Override
  public List<Record> loadPlanRecordsByUidBlock(final String uid, final String planId) {
    // Blocking counterpart of loadPlanRecordsByUid, with the same filter and order.
    return __queryList("select * from Record where planId = ? and userId = ? and state = 0 order by clockInDate desc,createTime desc", planId, uid);
  }

  @Override
  public List<Record> loadLocalRecordsBlock(final String planId) {
    // Blocking list of the plan's state-0 rows whose updateTime is 0; loadLocalRecords below
    // returns the same rows as a Flowable.
    return __queryList("select * from Record where planId = ? and state = 0  and updateTime=0 order by clockInDate desc, createTime desc", planId);
  }

  @Override
  public Flowable<List<Record>> loadLocalRecords(final String planId) {
    return __flowableList("select * from Record where planId = ? and state = 0  and updateTime=0 order by clockInDate desc, createTime desc", planId);
  }

  @Override
  public List<Record> loadAllLocalRecords() {
    // Spans all plans and users.
    return __queryList("select * from Record where  state = 0  and updateTime=0 order by clockInDate desc, createTime desc");
  }

  @Override
  public List<Record> loadAllRecordsLike(final String uid, final String key) {
    // key is matched as a substring of attributes. A % or _ inside key acts as a wildcard, and a
    // null key makes LIKE yield NULL, so nothing matches. There is no state filter.
    return __queryList("select * from Record where  userId = ? and attributes like '%' || ? || '%' order by clockInDate desc,createTime desc ", uid, key);
  }

  private Record __entityCursorConverter_comRaldatoPlanDataBeanRecord(Cursor cursor) {
    // getColumnIndex gives -1 for a column absent from the result, leaving that field at the
    // default of a new Record.
    final int _cursorIndexOfRecordId = cursor.getColumnIndex("recordId");
    final int _cursorIndexOfPlanId = cursor.getColumnIndex("planId");
    final int _cursorIndexOfUserId = cursor.getColumnIndex("userId");
    final int _cursorIndexOfClockInDate = cursor.getColumnIndex("clockInDate");
    final int _cursorIndexOfCreateTime = cursor.getColumnIndex("createTime");
    final int _cursorIndexOfState = cursor.getColumnIndex("state");
    final int _cursorIndexOfAttributes = cursor.getColumnIndex("attributes");
    final int _cursorIndexOfZan = cursor.getColumnIndex("zan");
    final int _cursorIndexOfPing = cursor.getColumnIndex("ping");
    final int _cursorIndexOfUpdateTime = cursor.getColumnIndex("updateTime");
    final Record _item;
    _item = new Record();
    if (_cursorIndexOfRecordId != -1) {
      _item.setRecordId(cursor.getString(_cursorIndexOfRecordId));
    }
    if (_cursorIndexOfPlanId != -1) {
      _item.setPlanId(cursor.getString(_cursorIndexOfPlanId));
    }
    if (_cursorIndexOfUserId != -1) {
      _item.setUserId(cursor.getString(_cursorIndexOfUserId));
    }
    if (_cursorIndexOfClockInDate != -1) {
      _item.setClockInDate(cursor.getLong(_cursorIndexOfClockInDate));
    }
    if (_cursorIndexOfCreateTime != -1) {
      _item.setCreateTime(cursor.getLong(_cursorIndexOfCreateTime));
    }
    if (_cursorIndexOfState != -1) {
      _item.setState(cursor.getInt(_cursorIndexOfState));
    }
    if (_cursorIndexOfAttributes != -1) {
      _item.setAttributes(cursor.getString(_cursorIndexOfAttributes));
    }
    if (_cursorIndexOfZan != -1) {
      // The stored text goes back through the same converter instances that wrote it.
      _item.setZan(__recordLikeConverter.fromJson(cursor.getString(_cursorIndexOfZan)));
    }
    if (_cursorIndexOfPing != -1) {
      _item.setPing(__recordCommentConverter.fromJson(cursor.getString(_cursorIndexOfPing)));
    }
    if (_cursorIndexOfUpdateTime != -1) {
      _item.setUpdateTime(cursor.getLong(_cursorIndexOfUpdateTime));
    }
    return _item;
  }
}
