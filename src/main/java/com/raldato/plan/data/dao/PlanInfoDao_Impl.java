/*
 * Stores, changes and reads plan rows in a SQLite table through Room. Writes go through an
 * insert-or-replace adapter, a delete-by-planId adapter and six single-column update statements,
 * and each write runs in its own transaction. Reads either return a result at once on the calling
 * thread or return a Flowable that Room runs again whenever an observed table changes. Every read
 * turns rows into objects with one of two private cursor converters: one builds a PlanInfo, and
 * the other builds a PlanAndExt whose ext part is null when the left join found no PlanExt values.
 * Three JSON converter instances, shared by the write and read paths, turn the executor list,
 * attributes and reward fields into text columns and back.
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

import com.raldato.plan.data.bean.PlanAndExt;
import com.raldato.plan.data.bean.PlanExt;
import com.raldato.plan.data.bean.PlanInfo;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements PlanInfoDao over one RoomDatabase. The adapters and shared statements are built once
 * in the constructor and reused by every call, so each call only binds arguments and runs a
 * statement that is already defined.
 */
@SuppressWarnings("unchecked")
public final class PlanInfoDao_Impl implements PlanInfoDao {
  /**
   * Every statement, query and transaction in this class goes through this database, which the
   * constructor receives.
   */
  private final RoomDatabase __db;

  /**
   * Binds a whole PlanInfo to the 25-column INSERT OR REPLACE statement. A new row that collides
   * with a stored row on a unique constraint replaces that row instead of failing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPlanInfo;

  /**
   * Deletes by planId alone: bind reads no other field of the object it is given.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPlanInfo;

  /**
   * Each of these six shared statements sets one column for one planId. A caller must acquire the
   * statement, bind it, run it and then release it; the update methods below keep that order.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateNewTip;

  private final SharedSQLiteStatement __preparedStmtOfUpdateOperationTimeToday;

  private final SharedSQLiteStatement __preparedStmtOfUpdateOperationTimeAll;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSyncTime;

  private final SharedSQLiteStatement __preparedStmtOfUpdatePlanType;

  private final SharedSQLiteStatement __preparedStmtOfUpdatePlanUpload;

  /**
   * The write path and both read converters use the same converter instance, so JSON written by
   * toJson has to parse back through fromJson into an equal value.
   */
  private final PlanInfo.ExecutorListTypeConverter __executorListTypeConverter = new PlanInfo.ExecutorListTypeConverter();

  private final PlanInfo.PlanInfoAttributesConverter __planInfoAttributesConverter = new PlanInfo.PlanInfoAttributesConverter();

  private final PlanInfo.PlanInfoRewardConverter __planInfoRewardConverter = new PlanInfo.PlanInfoRewardConverter();

  /**
   * Builds every adapter and shared statement up front; the constructor does nothing else with the
   * database.
   */
  public PlanInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlanInfo = new EntityInsertionAdapter<PlanInfo>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the bind positions used below: planId is position 1, reward is 24
        // and score is 25. A column added here needs a matching bind call at the same position, or
        // later values shift into the wrong columns.
        return "INSERT OR REPLACE INTO `PlanInfo`(`planId`,`title`,`type`,`frequencyType`,`frequency`,`clockinTime`,`creatorId`,`executorList`,`createTime`,`updateTime`,`isUpload`,`attributes`,`assetId`,`tag_1`,`tag_2`,`hasNewTip`,`defaultClockinText`,`defaultSendMoment`,`multipleTimesClockInEnabled`,`operationTimeToday`,`operationTimeAll`,`syncTime`,`groupOrgId`,`reward`,`score`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlanInfo value) {
        // Nullable string fields are bound as SQL NULL when absent. Primitive fields such as type
        // and frequency are always bound, because they have no null value.
        if (value.getPlanId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPlanId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        stmt.bindLong(3, value.getType());
        stmt.bindLong(4, value.getFrequencyType());
        stmt.bindLong(5, value.getFrequency());
        stmt.bindLong(6, value.getClockinTime());
        if (value.getCreatorId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCreatorId());
        }
        final String _tmp;
        // The executor list is stored as JSON text. If the converter returns null, the column is
        // set to NULL rather than an empty string.
        _tmp = __executorListTypeConverter.toJson(value.getExecutorList());
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp);
        }
        stmt.bindLong(9, value.getCreateTime());
        stmt.bindLong(10, value.getUpdateTime());
        final int _tmp_1;
        // Booleans are stored as integers 1 or 0. The cursor converters read any nonzero value as
        // true, so the encodings match in both directions.
        _tmp_1 = value.isUpload() ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        final String _tmp_2;
        _tmp_2 = __planInfoAttributesConverter.toJson(value.getAttributes());
        if (_tmp_2 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_2);
        }
        if (value.getAssetId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getAssetId());
        }
        if (value.getTag_1() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getTag_1());
        }
        if (value.getTag_2() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getTag_2());
        }
        final int _tmp_3;
        _tmp_3 = value.getHasNewTip() ? 1 : 0;
        stmt.bindLong(16, _tmp_3);
        if (value.getDefaultClockinText() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getDefaultClockinText());
        }
        final int _tmp_4;
        _tmp_4 = value.getDefaultSendMoment() ? 1 : 0;
        stmt.bindLong(18, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.getMultipleTimesClockInEnabled() ? 1 : 0;
        stmt.bindLong(19, _tmp_5);
        stmt.bindLong(20, value.getOperationTimeToday());
        stmt.bindLong(21, value.getOperationTimeAll());
        stmt.bindLong(22, value.getSyncTime());
        if (value.getGroupOrgId() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getGroupOrgId());
        }
        final String _tmp_6;
        // Reward follows the same path as executorList and attributes: it becomes JSON text, or
        // NULL if the converter gives null.
        _tmp_6 = __planInfoRewardConverter.toJson(value.getReward());
        if (_tmp_6 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, _tmp_6);
        }
        // Score is a boxed Integer, so a missing score is kept as NULL and stays distinct from a
        // score of 0. The read side checks isNull to keep that difference.
        if (value.getScore() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindLong(25, value.getScore());
        }
      }
    };
    this.__deletionAdapterOfPlanInfo = new EntityDeletionOrUpdateAdapter<PlanInfo>(__db) {
      @Override
      public String createQuery() {
        // When planId is null, NULL is bound here. In SQL, `= NULL` is never true, so a PlanInfo
        // without a planId deletes nothing.
        return "DELETE FROM `PlanInfo` WHERE `planId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlanInfo value) {
        if (value.getPlanId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPlanId());
        }
      }
    };
    this.__preparedStmtOfUpdateNewTip = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite treats `==` the same as `=`. Each update below therefore changes at most the rows
        // whose planId equals the bound value, and a null planId changes none.
        final String _query = "update PlanInfo set `hasNewTip` =? where `planId`==?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateOperationTimeToday = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update PlanInfo set `operationTimeToday` =? where `planId`==?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateOperationTimeAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update PlanInfo set `operationTimeAll` =? where `planId`==?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSyncTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update PlanInfo set `syncTime` =? where `planId`==?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePlanType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update PlanInfo set `type` =? where `planId`==?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePlanUpload = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update PlanInfo set `isUpload` =? where `planId`==?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final PlanInfo planInfo) {
    // Room's check that this blocking call is not made from inside a suspending transaction. It
    // runs before the transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // If the insert throws, setTransactionSuccessful is skipped, and endTransaction in the finally
    // block rolls the work back instead of committing it.
    try {
      __insertionAdapterOfPlanInfo.insert(planInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<? extends PlanInfo> planInfos) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction, so a failure partway through leaves none of
      // its rows stored. An empty list commits an empty transaction.
      __insertionAdapterOfPlanInfo.insert(planInfos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final PlanInfo planInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle deletes the row matching this object's planId. If no row matches, nothing changes
      // and no error is raised.
      __deletionAdapterOfPlanInfo.handle(planInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<? extends PlanInfo> planInfos) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each element is deleted by its own planId inside the single transaction, so either every
      // deletion commits or, on failure, none does.
      __deletionAdapterOfPlanInfo.handleMultiple(planInfos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateNewTip(final boolean isNewTip, final String planId) {
    __db.assertNotSuspendingTransaction();
    // The statement comes from a shared slot. The finally block releases it after endTransaction,
    // so it goes back for reuse even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNewTip.acquire();
    int _argIndex = 1;
    final int _tmp;
    // Uses the same 1/0 encoding as the insert adapter, so the cursor converters read it back
    // correctly.
    _tmp = isNewTip ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (planId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, planId);
    }
    __db.beginTransaction();
    try {
      // The count of changed rows that executeUpdateDelete returns is discarded. An unknown planId
      // is therefore a silent no-op, and the caller cannot detect it from here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateNewTip.release(_stmt);
    }
  }

  @Override
  public void updateOperationTimeToday(final long operatoinTimeToday, final String planId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateOperationTimeToday.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, operatoinTimeToday);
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
      __preparedStmtOfUpdateOperationTimeToday.release(_stmt);
    }
  }

  @Override
  public void updateOperationTimeAll(final long operatoinTimeAll, final String planId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateOperationTimeAll.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, operatoinTimeAll);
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
      __preparedStmtOfUpdateOperationTimeAll.release(_stmt);
    }
  }

  @Override
  public void updateSyncTime(final long syncTime, final String planId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSyncTime.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, syncTime);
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
      __preparedStmtOfUpdateSyncTime.release(_stmt);
    }
  }

  @Override
  public void updatePlanType(final int type, final String planId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePlanType.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, type);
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
      __preparedStmtOfUpdatePlanType.release(_stmt);
    }
  }

  @Override
  public void updatePlanUpload(final boolean isUpload, final String planId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePlanUpload.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = isUpload ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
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
      __preparedStmtOfUpdatePlanUpload.release(_stmt);
    }
  }

  @Override
  public Flowable<PlanInfo> loadPlan(final String planId) {
    // With `limit 1`, at most one row is read, even if several rows shared the planId.
    final String _sql = "select * from PlanInfo where planId = ? limit 1";
    // The pooled query is bound once, here. Each later run of the Flowable reuses the same bound
    // planId, so a different plan needs a new loadPlan call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (planId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, planId);
    }
    // Observes only the PlanInfo table. Any write to that table makes Room run call() again and
    // emit the fresh result, even when another plan's row changed.
    return RxRoom.createFlowable(__db, false, new String[] {"PlanInfo"}, new Callable<PlanInfo>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public PlanInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final PlanInfo _result;
          // An empty cursor yields null. RxRoom treats a null result as no value, so when the plan
          // is absent subscribers get no emission for that change.
          if(_cursor.moveToFirst()) {
            _result = __entityCursorConverter_comRaldatoPlanDataBeanPlanInfo(_cursor);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed on every run, but the statement stays open for the next run.
          _cursor.close();
        }
      }
    });
  }

  @Override
  public PlanInfo loadPlanSync(final String planId) {
    final String _sql = "select * from PlanInfo where planId = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (planId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, planId);
    }
    // The check comes after binding and before the query. The statement is released in the finally
    // block, so a failing query still returns it to the pool.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final PlanInfo _result;
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_comRaldatoPlanDataBeanPlanInfo(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Flowable<PlanAndExt> loadPlanAndExt(final String planId) {
    // The left outer join keeps a plan that has no PlanExt row; every e.* column is then NULL, and
    // the converter turns that into a null ext. Only the first row of the result is used.
    final String _sql = "select * from PlanInfo p left outer join PlanExt e on p.planId = e.extPlanId where p.planId =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (planId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, planId);
    }
    // Observes both tables, so a change to the plan or to its extension row causes a new emission.
    return RxRoom.createFlowable(__db, false, new String[] {"PlanInfo","PlanExt"}, new Callable<PlanAndExt>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public PlanAndExt call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final PlanAndExt _result;
          if(_cursor.moveToFirst()) {
            // The PlanAndExt converter fills both the plan fields and, when present, the extension
            // fields from this one joined row.
            _result = __entityCursorConverter_comRaldatoPlanDataBeanPlanAndExt(_cursor);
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

  @Override
  public Flowable<List<PlanAndExt>> loadAllPlans() {
    // Keeps plans with no extension row (isClosed is NULL) or with isClosed 0, drops type 4 and
    // type 5, and sorts newest createTime first. For example, a plan whose extension row has
    // isClosed = 1 is left out.
    final String _sql = "select * from PlanInfo p left outer join PlanExt e on p.planId = e.extPlanId where  (e.isClosed is NULL or e.isClosed == 0) and (type!=4 and type!=5 ) order by createTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(__db, false, new String[] {"PlanInfo","PlanExt"}, new Callable<List<PlanAndExt>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<PlanAndExt> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // The list is sized from the cursor's row count. No matching rows gives an empty list
          // rather than null, so each change still emits.
          final List<PlanAndExt> _result = new ArrayList<PlanAndExt>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            PlanAndExt _item;
            _item = __entityCursorConverter_comRaldatoPlanDataBeanPlanAndExt(_cursor);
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
  public Flowable<List<PlanAndExt>> loadSharePlans() {
    // Same open-plan rule as loadAllPlans, but keeps only type 2 plans, newest first.
    final String _sql = "select * from PlanInfo p left outer join PlanExt e on p.planId = e.extPlanId where p.type == 2 and (e.isClosed is NULL or e.isClosed == 0) order by p.createTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(__db, false, new String[] {"PlanInfo","PlanExt"}, new Callable<List<PlanAndExt>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<PlanAndExt> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final List<PlanAndExt> _result = new ArrayList<PlanAndExt>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            PlanAndExt _item;
            _item = __entityCursorConverter_comRaldatoPlanDataBeanPlanAndExt(_cursor);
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
  public Flowable<List<PlanAndExt>> loadSupervisePlans(final int frequency) {
    // Keeps type 1 open plans. A plan with frequencyType other than 0 always passes. One with
    // frequencyType 0 passes only if its frequency shares a set bit with the argument, since
    // SQLite reads a nonzero `&` result as true. Example: stored frequency 5 with argument 4 gives
    // 5 & 4 = 4, so the row is kept; with argument 2, 5 & 2 = 0, so it is dropped.
    final String _sql = "select * from PlanInfo p left outer join PlanExt e on p.planId = e.extPlanId where  (type = 1) and (frequencyType != 0 or (frequency & ? and frequencyType = 0)) and (e.isClosed is NULL or e.isClosed == 0) order by createTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The bitmask argument is bound once. A different mask needs a new call and a new Flowable.
    _statement.bindLong(_argIndex, frequency);
    return RxRoom.createFlowable(__db, false, new String[] {"PlanInfo","PlanExt"}, new Callable<List<PlanAndExt>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<PlanAndExt> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final List<PlanAndExt> _result = new ArrayList<PlanAndExt>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            PlanAndExt _item;
            _item = __entityCursorConverter_comRaldatoPlanDataBeanPlanAndExt(_cursor);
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
  public Flowable<List<PlanInfo>> loadClosedPlans() {
    // Only rows with isClosed equal to 1 pass; plans with no extension row have NULL there and are
    // excluded. The rows are mapped to plain PlanInfo, so the extension columns are read for
    // filtering only.
    final String _sql = "select * from PlanInfo p left outer join PlanExt e on p.planId = e.extPlanId where e.isClosed == 1 order by p.createTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(__db, false, new String[] {"PlanInfo","PlanExt"}, new Callable<List<PlanInfo>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<PlanInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final List<PlanInfo> _result = new ArrayList<PlanInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            PlanInfo _item;
            // The PlanInfo converter looks up only PlanInfo's column names, so the joined
            // extension columns in each row are ignored.
            _item = __entityCursorConverter_comRaldatoPlanDataBeanPlanInfo(_cursor);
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
  public Flowable<List<PlanAndExt>> loadPersonPlans(final int frequency) {
    // Same frequency bitmask and open-plan rules as loadSupervisePlans, applied to type 0 plans.
    // Example: stored frequency 3 with argument 1 gives 3 & 1 = 1, so the row is kept.
    final String _sql = "select * from PlanInfo p left outer join PlanExt e on p.planId = e.extPlanId where (type == 0 ) and (frequencyType != 0 or (frequency & ? and frequencyType = 0)) and (e.isClosed is NULL or e.isClosed == 0) order by createTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, frequency);
    return RxRoom.createFlowable(__db, false, new String[] {"PlanInfo","PlanExt"}, new Callable<List<PlanAndExt>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<PlanAndExt> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final List<PlanAndExt> _result = new ArrayList<PlanAndExt>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            PlanAndExt _item;
            _item = __entityCursorConverter_comRaldatoPlanDataBeanPlanAndExt(_cursor);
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
  public Flowable<List<PlanAndExt>> loadGroupPlans() {
    // Keeps open type 3 plans, newest createTime first, and re-emits on changes to either table.
    final String _sql = "select * from PlanInfo p left outer join PlanExt e on p.planId = e.extPlanId where p.type == 3 and (e.isClosed is NULL or e.isClosed == 0) order by p.createTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(__db, false, new String[] {"PlanInfo","PlanExt"}, new Callable<List<PlanAndExt>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<PlanAndExt> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final List<PlanAndExt> _result = new ArrayList<PlanAndExt>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            PlanAndExt _item;
            _item = __entityCursorConverter_comRaldatoPlanDataBeanPlanAndExt(_cursor);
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
  public List<PlanInfo> loadGroupPlansByGid(final String groupOrgId) {
    // Filters only on groupOrgId, with no closed-state filter and no ORDER BY, so the row order is
    // whatever SQLite returns. A null groupOrgId matches no row.
    final String _sql = "select * from PlanInfo p left outer join PlanExt e on p.planId = e.extPlanId where  p.groupOrgId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (groupOrgId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupOrgId);
    }
    // Synchronous: the rows are read on the calling thread. The join's extension columns are
    // dropped, because the PlanInfo converter is used.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final List<PlanInfo> _result = new ArrayList<PlanInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        PlanInfo _item;
        _item = __entityCursorConverter_comRaldatoPlanDataBeanPlanInfo(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PlanAndExt> loadAllSupervisePlans() {
    // The synchronous form of the type 1 query without the frequency bitmask: it returns every
    // open type 1 plan, newest first.
    final String _sql = "select * from PlanInfo p left outer join PlanExt e on p.planId = e.extPlanId where  (type = 1)  and (e.isClosed is NULL or e.isClosed == 0) order by createTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final List<PlanAndExt> _result = new ArrayList<PlanAndExt>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        PlanAndExt _item;
        // Each row keeps its extension data, which is null when the left join found none.
        _item = __entityCursorConverter_comRaldatoPlanDataBeanPlanAndExt(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PlanInfo> loadPlansSync(final String creatorId, final int type) {
    // Reads PlanInfo alone, with no join, so closed plans are included. A null creatorId binds
    // NULL and matches nothing.
    final String _sql = "select * from PlanInfo where creatorId = ? and type = ? order by createTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (creatorId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, creatorId);
    }
    _argIndex = 2;
    // The type is the second bind position, after creatorId, in the order of the placeholders in
    // the SQL.
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final List<PlanInfo> _result = new ArrayList<PlanInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        PlanInfo _item;
        _item = __entityCursorConverter_comRaldatoPlanDataBeanPlanInfo(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up each column by name rather than by position, so the same converter serves
   * single-table and joined queries. A name the cursor lacks gives -1, and that field keeps the
   * value a new PlanInfo starts with.
   */
  private PlanInfo __entityCursorConverter_comRaldatoPlanDataBeanPlanInfo(Cursor cursor) {
    final int columnPlanId = cursor.getColumnIndex("planId");
    final int columnTitle = cursor.getColumnIndex("title");
    final int columnType = cursor.getColumnIndex("type");
    final int columnFrequencyType = cursor.getColumnIndex("frequencyType");
    final int columnFrequency = cursor.getColumnIndex("frequency");
    final int columnClockinTime = cursor.getColumnIndex("clockinTime");
    final int columnCreatorId = cursor.getColumnIndex("creatorId");
    final int columnExecutorList = cursor.getColumnIndex("executorList");
    final int columnCreateTime = cursor.getColumnIndex("createTime");
    final int columnUpdateTime = cursor.getColumnIndex("updateTime");
    final int columnUpload = cursor.getColumnIndex("isUpload");
    final int columnAttributes = cursor.getColumnIndex("attributes");
    final int columnAssetId = cursor.getColumnIndex("assetId");
    final int columnTag_1 = cursor.getColumnIndex("tag_1");
    final int columnTag_2 = cursor.getColumnIndex("tag_2");
    final int columnHasNewTip = cursor.getColumnIndex("hasNewTip");
    final int columnDefaultClockinText = cursor.getColumnIndex("defaultClockinText");
    final int columnDefaultSendMoment = cursor.getColumnIndex("defaultSendMoment");
    final int columnMultipleTimesClockInEnabled = cursor.getColumnIndex("multipleTimesClockInEnabled");
    final int columnOperationTimeToday = cursor.getColumnIndex("operationTimeToday");
    final int columnOperationTimeAll = cursor.getColumnIndex("operationTimeAll");
    final int columnSyncTime = cursor.getColumnIndex("syncTime");
    final int columnGroupOrgId = cursor.getColumnIndex("groupOrgId");
    final int columnReward = cursor.getColumnIndex("reward");
    final int columnScore = cursor.getColumnIndex("score");
    PlanInfo item = new PlanInfo();
    if (columnPlanId != -1) {
      final String _tmp;
      _tmp = cursor.getString(columnPlanId);
      item.setPlanId(_tmp);
    }
    if (columnTitle != -1) {
      final String _tmp_1;
      _tmp_1 = cursor.getString(columnTitle);
      item.setTitle(_tmp_1);
    }
    if (columnType != -1) {
      final int _tmp_2;
      _tmp_2 = cursor.getInt(columnType);
      item.setType(_tmp_2);
    }
    if (columnFrequencyType != -1) {
      final int _tmp_3;
      _tmp_3 = cursor.getInt(columnFrequencyType);
      item.setFrequencyType(_tmp_3);
    }
    if (columnFrequency != -1) {
      final int _tmp_4;
      _tmp_4 = cursor.getInt(columnFrequency);
      item.setFrequency(_tmp_4);
    }
    if (columnClockinTime != -1) {
      final int _tmp_5;
      _tmp_5 = cursor.getInt(columnClockinTime);
      item.setClockinTime(_tmp_5);
    }
    if (columnCreatorId != -1) {
      final String _tmp_6;
      _tmp_6 = cursor.getString(columnCreatorId);
      item.setCreatorId(_tmp_6);
    }
    if (columnExecutorList != -1) {
      final String _tmp_7;
      _tmp_7 = cursor.getString(columnExecutorList);
      // The raw column text, which is null when the column holds NULL, is passed to the same
      // converter the insert adapter used to write it.
      item.setExecutorList(__executorListTypeConverter.fromJson(_tmp_7));
    }
    if (columnCreateTime != -1) {
      final long _tmp_8;
      _tmp_8 = cursor.getLong(columnCreateTime);
      item.setCreateTime(_tmp_8);
    }
    if (columnUpdateTime != -1) {
      final long _tmp_9;
      _tmp_9 = cursor.getLong(columnUpdateTime);
      item.setUpdateTime(_tmp_9);
    }
    if (columnUpload != -1) {
      final boolean _tmp_10;
      // Any nonzero integer reads as true, matching the 1/0 written by the insert adapter and by
      // the boolean updates.
      _tmp_10 = cursor.getInt(columnUpload) != 0;
      item.setUpload(_tmp_10);
    }
    if (columnAttributes != -1) {
      final String _tmp_11;
      _tmp_11 = cursor.getString(columnAttributes);
      // Attributes are parsed back from JSON with the instance shared by the write path.
      item.setAttributes(__planInfoAttributesConverter.fromJson(_tmp_11));
    }
    if (columnAssetId != -1) {
      final String _tmp_12;
      _tmp_12 = cursor.getString(columnAssetId);
      item.setAssetId(_tmp_12);
    }
    if (columnTag_1 != -1) {
      final String _tmp_13;
      _tmp_13 = cursor.getString(columnTag_1);
      item.setTag_1(_tmp_13);
    }
    if (columnTag_2 != -1) {
      final String _tmp_14;
      _tmp_14 = cursor.getString(columnTag_2);
      item.setTag_2(_tmp_14);
    }
    if (columnHasNewTip != -1) {
      final boolean _tmp_15;
      _tmp_15 = cursor.getInt(columnHasNewTip) != 0;
      item.setHasNewTip(_tmp_15);
    }
    if (columnDefaultClockinText != -1) {
      final String _tmp_16;
      _tmp_16 = cursor.getString(columnDefaultClockinText);
      item.setDefaultClockinText(_tmp_16);
    }
    if (columnDefaultSendMoment != -1) {
      final boolean _tmp_17;
      _tmp_17 = cursor.getInt(columnDefaultSendMoment) != 0;
      item.setDefaultSendMoment(_tmp_17);
    }
    if (columnMultipleTimesClockInEnabled != -1) {
      final boolean _tmp_18;
      _tmp_18 = cursor.getInt(columnMultipleTimesClockInEnabled) != 0;
      item.setMultipleTimesClockInEnabled(_tmp_18);
    }
    if (columnOperationTimeToday != -1) {
      final long _tmp_19;
      _tmp_19 = cursor.getLong(columnOperationTimeToday);
      item.setOperationTimeToday(_tmp_19);
    }
    if (columnOperationTimeAll != -1) {
      final long _tmp_20;
      _tmp_20 = cursor.getLong(columnOperationTimeAll);
      item.setOperationTimeAll(_tmp_20);
    }
    if (columnSyncTime != -1) {
      final long _tmp_21;
      _tmp_21 = cursor.getLong(columnSyncTime);
      item.setSyncTime(_tmp_21);
    }
    if (columnGroupOrgId != -1) {
      final String _tmp_22;
      _tmp_22 = cursor.getString(columnGroupOrgId);
      item.setGroupOrgId(_tmp_22);
    }
    if (columnReward != -1) {
      final String _tmp_23;
      _tmp_23 = cursor.getString(columnReward);
      // Reward is parsed back from JSON by the same converter instance that wrote it.
      item.setReward(__planInfoRewardConverter.fromJson(_tmp_23));
    }
    if (columnScore != -1) {
      final Integer _tmp_24;
      // The isNull check keeps a stored NULL as a null score instead of turning it into 0.
      if (cursor.isNull(columnScore)) {
        _tmp_24 = null;
      } else {
        _tmp_24 = cursor.getInt(columnScore);
      }
      item.setScore(_tmp_24);
    }
    return item;
  }

  /**
   * Builds a PlanAndExt from one joined row. The extension fields are read first, into a separate
   * PlanExt, and then the plan fields are read onto the PlanAndExt itself.
   */
  private PlanAndExt __entityCursorConverter_comRaldatoPlanDataBeanPlanAndExt(Cursor cursor) {
    final int columnPlanId = cursor.getColumnIndex("planId");
    final int columnTitle = cursor.getColumnIndex("title");
    final int columnType = cursor.getColumnIndex("type");
    final int columnFrequencyType = cursor.getColumnIndex("frequencyType");
    final int columnFrequency = cursor.getColumnIndex("frequency");
    final int columnClockinTime = cursor.getColumnIndex("clockinTime");
    final int columnCreatorId = cursor.getColumnIndex("creatorId");
    final int columnExecutorList = cursor.getColumnIndex("executorList");
    final int columnCreateTime = cursor.getColumnIndex("createTime");
    final int columnUpdateTime = cursor.getColumnIndex("updateTime");
    final int columnUpload = cursor.getColumnIndex("isUpload");
    final int columnAttributes = cursor.getColumnIndex("attributes");
    final int columnAssetId = cursor.getColumnIndex("assetId");
    final int columnTag_1 = cursor.getColumnIndex("tag_1");
    final int columnTag_2 = cursor.getColumnIndex("tag_2");
    final int columnHasNewTip = cursor.getColumnIndex("hasNewTip");
    final int columnDefaultClockinText = cursor.getColumnIndex("defaultClockinText");
    final int columnDefaultSendMoment = cursor.getColumnIndex("defaultSendMoment");
    final int columnMultipleTimesClockInEnabled = cursor.getColumnIndex("multipleTimesClockInEnabled");
    final int columnOperationTimeToday = cursor.getColumnIndex("operationTimeToday");
    final int columnOperationTimeAll = cursor.getColumnIndex("operationTimeAll");
    final int columnSyncTime = cursor.getColumnIndex("syncTime");
    final int columnGroupOrgId = cursor.getColumnIndex("groupOrgId");
    final int columnReward = cursor.getColumnIndex("reward");
    final int columnScore = cursor.getColumnIndex("score");
    final int columnExtPlanId = cursor.getColumnIndex("extPlanId");
    final int columnIsClosed = cursor.getColumnIndex("isClosed");
    final int columnCategoryId = cursor.getColumnIndex("categoryId");
    final int columnOperationOrder = cursor.getColumnIndex("operationOrder");
    final int columnOperationTodayOrder = cursor.getColumnIndex("operationTodayOrder");
    PlanExt _tmpExt;
    // The ext is null only when every one of the five extension columns is missing or NULL, which
    // is what a left-join miss produces. A row with just extPlanId set still builds a PlanExt
    // whose other boxed fields come out null.
    if ((columnExtPlanId == -1 || cursor.isNull(columnExtPlanId)) && (columnIsClosed == -1 || cursor.isNull(columnIsClosed)) && (columnCategoryId == -1 || cursor.isNull(columnCategoryId)) && (columnOperationOrder == -1 || cursor.isNull(columnOperationOrder)) && (columnOperationTodayOrder == -1 || cursor.isNull(columnOperationTodayOrder))) {
      _tmpExt = null;
    } else {
      _tmpExt = new PlanExt();
      if (columnExtPlanId != -1) {
        final String _tmp;
        _tmp = cursor.getString(columnExtPlanId);
        _tmpExt.setExtPlanId(_tmp);
      }
      if (columnIsClosed != -1) {
        final boolean _tmp_1;
        // A stored isClosed value of 1 reads as true here and 0 as false, the same integer
        // encoding the closed-plan queries filter on.
        _tmp_1 = cursor.getInt(columnIsClosed) != 0;
        _tmpExt.setClosed(_tmp_1);
      }
      if (columnCategoryId != -1) {
        final Integer _tmp_2;
        if (cursor.isNull(columnCategoryId)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = cursor.getInt(columnCategoryId);
        }
        _tmpExt.setCategoryId(_tmp_2);
      }
      if (columnOperationOrder != -1) {
        // The boxed Float keeps a NULL order distinct from 0.0; the same holds for
        // operationTodayOrder below.
        final Float _tmp_3;
        if (cursor.isNull(columnOperationOrder)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = cursor.getFloat(columnOperationOrder);
        }
        _tmpExt.setOperationOrder(_tmp_3);
      }
      if (columnOperationTodayOrder != -1) {
        final Float _tmp_4;
        if (cursor.isNull(columnOperationTodayOrder)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = cursor.getFloat(columnOperationTodayOrder);
        }
        _tmpExt.setOperationTodayOrder(_tmp_4);
      }
    }
    // The plan fields are read exactly as in the PlanInfo converter. A column added to one
    // converter also needs adding to the other, or the two kinds of read would disagree.
    PlanAndExt item = new PlanAndExt();
    if (columnPlanId != -1) {
      final String _tmp_5;
      _tmp_5 = cursor.getString(columnPlanId);
      item.setPlanId(_tmp_5);
    }
    if (columnTitle != -1) {
      final String _tmp_6;
      _tmp_6 = cursor.getString(columnTitle);
      item.setTitle(_tmp_6);
    }
    if (columnType != -1) {
      final int _tmp_7;
      _tmp_7 = cursor.getInt(columnType);
      item.setType(_tmp_7);
    }
    if (columnFrequencyType != -1) {
      final int _tmp_8;
      _tmp_8 = cursor.getInt(columnFrequencyType);
      item.setFrequencyType(_tmp_8);
    }
    if (columnFrequency != -1) {
      final int _tmp_9;
      _tmp_9 = cursor.getInt(columnFrequency);
      item.setFrequency(_tmp_9);
    }
    if (columnClockinTime != -1) {
      final int _tmp_10;
      _tmp_10 = cursor.getInt(columnClockinTime);
      item.setClockinTime(_tmp_10);
    }
    if (columnCreatorId != -1) {
      final String _tmp_11;
      _tmp_11 = cursor.getString(columnCreatorId);
      item.setCreatorId(_tmp_11);
    }
    if (columnExecutorList != -1) {
      final String _tmp_12;
      _tmp_12 = cursor.getString(columnExecutorList);
      // The executor list is parsed from JSON with the shared converter, as in the PlanInfo
      // converter.
      item.setExecutorList(__executorListTypeConverter.fromJson(_tmp_12));
    }
    if (columnCreateTime != -1) {
      final long _tmp_13;
      _tmp_13 = cursor.getLong(columnCreateTime);
      item.setCreateTime(_tmp_13);
    }
    if (columnUpdateTime != -1) {
      final long _tmp_14;
      _tmp_14 = cursor.getLong(columnUpdateTime);
      item.setUpdateTime(_tmp_14);
    }
    if (columnUpload != -1) {
      final boolean _tmp_15;
      _tmp_15 = cursor.getInt(columnUpload) != 0;
      item.setUpload(_tmp_15);
    }
    if (columnAttributes != -1) {
      final String _tmp_16;
      _tmp_16 = cursor.getString(columnAttributes);
      item.setAttributes(__planInfoAttributesConverter.fromJson(_tmp_16));
    }
    if (columnAssetId != -1) {
      final String _tmp_17;
      _tmp_17 = cursor.getString(columnAssetId);
      item.setAssetId(_tmp_17);
    }
    if (columnTag_1 != -1) {
      final String _tmp_18;
      _tmp_18 = cursor.getString(columnTag_1);
      item.setTag_1(_tmp_18);
    }
    if (columnTag_2 != -1) {
      final String _tmp_19;
      _tmp_19 = cursor.getString(columnTag_2);
      item.setTag_2(_tmp_19);
    }
    if (columnHasNewTip != -1) {
      final boolean _tmp_20;
      _tmp_20 = cursor.getInt(columnHasNewTip) != 0;
      item.setHasNewTip(_tmp_20);
    }
    if (columnDefaultClockinText != -1) {
      final String _tmp_21;
      _tmp_21 = cursor.getString(columnDefaultClockinText);
      item.setDefaultClockinText(_tmp_21);
    }
    if (columnDefaultSendMoment != -1) {
      final boolean _tmp_22;
      _tmp_22 = cursor.getInt(columnDefaultSendMoment) != 0;
      item.setDefaultSendMoment(_tmp_22);
    }
    if (columnMultipleTimesClockInEnabled != -1) {
      final boolean _tmp_23;
      _tmp_23 = cursor.getInt(columnMultipleTimesClockInEnabled) != 0;
      item.setMultipleTimesClockInEnabled(_tmp_23);
    }
    if (columnOperationTimeToday != -1) {
      final long _tmp_24;
      _tmp_24 = cursor.getLong(columnOperationTimeToday);
      item.setOperationTimeToday(_tmp_24);
    }
    if (columnOperationTimeAll != -1) {
      final long _tmp_25;
      _tmp_25 = cursor.getLong(columnOperationTimeAll);
      item.setOperationTimeAll(_tmp_25);
    }
    if (columnSyncTime != -1) {
      final long _tmp_26;
      _tmp_26 = cursor.getLong(columnSyncTime);
      item.setSyncTime(_tmp_26);
    }
    if (columnGroupOrgId != -1) {
      final String _tmp_27;
      _tmp_27 = cursor.getString(columnGroupOrgId);
      item.setGroupOrgId(_tmp_27);
    }
    if (columnReward != -1) {
      final String _tmp_28;
      _tmp_28 = cursor.getString(columnReward);
      item.setReward(__planInfoRewardConverter.fromJson(_tmp_28));
    }
    if (columnScore != -1) {
      final Integer _tmp_29;
      // As in the PlanInfo converter, a NULL score stays null rather than becoming 0.
      if (cursor.isNull(columnScore)) {
        _tmp_29 = null;
      } else {
        _tmp_29 = cursor.getInt(columnScore);
      }
      item.setScore(_tmp_29);
    }
    // The ext built above is attached last. It is null for a plan without extension values, so
    // callers must check it before use.
    item.setExt(_tmpExt);
    return item;
  }
}
