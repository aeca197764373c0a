/*
 * Persists five kinds of records in five SQLite tables through Room: plan rows, plan statistics,
 * user info, assets and colors. Each add method writes a whole list with INSERT OR REPLACE inside
 * one transaction. Each delete or clear method empties one table in its own transaction, using a
 * shared statement that it acquires before the work and releases afterwards. Each load method
 * returns an RxJava Flowable that runs its SELECT when subscribed and again whenever Room reports
 * a change to the table it names, turning each cursor row into a bean through one of the private
 * cursor converters. Three JSON converters held as fields are shared by the plan-info binder and
 * the plan-info cursor converter, so values round-trip through text columns.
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

import com.raldato.plan.data.bean.ColorScheme;
import com.raldato.plan.data.bean.PlanAsset;
import com.raldato.plan.data.bean.PlanInfo;
import com.raldato.plan.data.bean.appwidget.AppWidgetAssets;
import com.raldato.plan.data.bean.appwidget.AppWidgetColors;
import com.raldato.plan.data.bean.appwidget.AppWidgetPlanInfo;
import com.raldato.plan.data.bean.appwidget.AppWidgetPlanStatistics;
import com.raldato.plan.data.bean.appwidget.AppWidgetUserInfo;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements AppWidgetDao against the RoomDatabase passed to the constructor; every writer and
 * delete statement is built once there and reused for the life of the instance.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppWidgetDao_Impl implements AppWidgetDao {
  // Database that every adapter, shared statement and query below runs against; all writes here
  // open and close transactions on it.
  private final RoomDatabase __db;

  // Writes AppWidgetPlanInfo rows; its binder needs the three converter fields below to turn the
  // executor list, attributes and reward into JSON text.
  private final EntityInsertionAdapter __insertionAdapterOfAppWidgetPlanInfo;

  // Used in both directions, toJson when binding column 9 and fromJson when reading it back, so
  // the writing path and the reading path must stay in step.
  private final PlanInfo.ExecutorListTypeConverter __executorListTypeConverter = new PlanInfo.ExecutorListTypeConverter();

  // JSON converter for the attributes column (bind position 13), also shared by the insert binder
  // and the cursor reader.
  private final PlanInfo.PlanInfoAttributesConverter __planInfoAttributesConverter = new PlanInfo.PlanInfoAttributesConverter();

  // JSON converter for the reward column (bind position 25), shared the same way.
  private final PlanInfo.PlanInfoRewardConverter __planInfoRewardConverter = new PlanInfo.PlanInfoRewardConverter();

  // Writers for the other four tables; each pairs an INSERT OR REPLACE statement with a binder
  // that fills positions in the column order its SQL lists.
  private final EntityInsertionAdapter __insertionAdapterOfAppWidgetPlanStatistics;

  private final EntityInsertionAdapter __insertionAdapterOfAppWidgetUserInfo;

  private final EntityInsertionAdapter __insertionAdapterOfAppWidgetAssets;

  private final EntityInsertionAdapter __insertionAdapterOfAppWidgetColors;

  // Shared statements for the five unconditional DELETE queries; each is acquired per call and
  // must be released so the next caller can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllPlans;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllStatistics;

  private final SharedSQLiteStatement __preparedStmtOfClearUserInfo;

  private final SharedSQLiteStatement __preparedStmtOfClearAssets;

  private final SharedSQLiteStatement __preparedStmtOfClearColors;

  // Only builds the adapter and statement objects; their SQL is compiled only when a statement is
  // first acquired.
  public AppWidgetDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The SQL names 26 columns and bind fills positions 1 through 26 in the same order, so adding
    // or moving a field means changing both the column list and the bind index.
    this.__insertionAdapterOfAppWidgetPlanInfo = new EntityInsertionAdapter<AppWidgetPlanInfo>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row whose key clashes with a stored row replace it instead of
        // failing, so writing the same plan list again updates it in place.
        return "INSERT OR REPLACE INTO `app_widget_plan_info`(`isClosed`,`planId`,`title`,`type`,`frequencyType`,`frequency`,`clockinTime`,`creatorId`,`executorList`,`createTime`,`updateTime`,`isUpload`,`attributes`,`assetId`,`tag_1`,`tag_2`,`hasNewTip`,`defaultClockinText`,`defaultSendMoment`,`multipleTimesClockInEnabled`,`operationTimeToday`,`operationTimeAll`,`syncTime`,`groupOrgId`,`reward`,`score`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppWidgetPlanInfo value) {
        // Booleans are stored as INTEGER 1 or 0; the cursor converter reads any non-zero value
        // back as true.
        final int _tmp;
        _tmp = value.isClosed() ? 1 : 0;
        stmt.bindLong(1, _tmp);
        // Nullable strings bind SQL NULL explicitly because bindString does not accept null.
        if (value.getPlanId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPlanId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        // Primitive int and long getters bind directly and can never produce NULL.
        stmt.bindLong(4, value.getType());
        stmt.bindLong(5, value.getFrequencyType());
        stmt.bindLong(6, value.getFrequency());
        stmt.bindLong(7, value.getClockinTime());
        if (value.getCreatorId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCreatorId());
        }
        final String _tmp_1;
        // The executor list is stored as JSON text; if the converter returns null the column gets
        // NULL.
        _tmp_1 = __executorListTypeConverter.toJson(value.getExecutorList());
        if (_tmp_1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_1);
        }
        stmt.bindLong(10, value.getCreateTime());
        stmt.bindLong(11, value.getUpdateTime());
        final int _tmp_2;
        _tmp_2 = value.isUpload() ? 1 : 0;
        stmt.bindLong(12, _tmp_2);
        final String _tmp_3;
        _tmp_3 = __planInfoAttributesConverter.toJson(value.getAttributes());
        if (_tmp_3 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_3);
        }
        if (value.getAssetId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getAssetId());
        }
        if (value.getTag_1() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getTag_1());
        }
        if (value.getTag_2() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getTag_2());
        }
        final int _tmp_4;
        _tmp_4 = value.getHasNewTip() ? 1 : 0;
        stmt.bindLong(17, _tmp_4);
        if (value.getDefaultClockinText() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getDefaultClockinText());
        }
        final int _tmp_5;
        _tmp_5 = value.getDefaultSendMoment() ? 1 : 0;
        stmt.bindLong(19, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.getMultipleTimesClockInEnabled() ? 1 : 0;
        stmt.bindLong(20, _tmp_6);
        stmt.bindLong(21, value.getOperationTimeToday());
        stmt.bindLong(22, value.getOperationTimeAll());
        stmt.bindLong(23, value.getSyncTime());
        if (value.getGroupOrgId() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getGroupOrgId());
        }
        final String _tmp_7;
        _tmp_7 = __planInfoRewardConverter.toJson(value.getReward());
        if (_tmp_7 == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, _tmp_7);
        }
        // Score is a boxed Integer, so null stays NULL in the table, and the reader checks isNull
        // to keep it null rather than 0.
        if (value.getScore() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindLong(26, value.getScore());
        }
      }
    };
    // Statistics rows hold two nullable string ids followed by eleven numeric counters and times,
    // bound in column order 1 to 13.
    this.__insertionAdapterOfAppWidgetPlanStatistics = new EntityInsertionAdapter<AppWidgetPlanStatistics>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `app_widget_plan_statistics`(`planId`,`userId`,`checkInNum`,`checkInNumOfToday`,`checkInNumOfWeek`,`checkInNumOfMonth`,`checkInFailNum`,`checkInSeriesNum`,`mostCheckInSeriesNum`,`lastClockInTime`,`lastClockInState`,`checkInTimeOfWeek`,`checkInTimeOfMonth`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppWidgetPlanStatistics value) {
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
        stmt.bindLong(10, value.getLastClockInTime());
        stmt.bindLong(11, value.getLastClockInState());
        stmt.bindLong(12, value.getCheckInTimeOfWeek());
        stmt.bindLong(13, value.getCheckInTimeOfMonth());
      }
    };
    // User info is two nullable strings, id and state, at positions 1 and 2.
    this.__insertionAdapterOfAppWidgetUserInfo = new EntityInsertionAdapter<AppWidgetUserInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `app_widget_current_user_info`(`id`,`state`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppWidgetUserInfo value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getState() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getState());
        }
      }
    };
    // Assets flatten the nested PlanAsset into url, text and colorscheme columns beside the row
    // id.
    this.__insertionAdapterOfAppWidgetAssets = new EntityInsertionAdapter<AppWidgetAssets>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `app_widget_assets`(`id`,`url`,`text`,`colorscheme`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppWidgetAssets value) {
        // A null Integer id binds NULL.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        final PlanAsset _tmpAsset = value.getAsset();
        // A null asset writes NULL to all three flattened columns. When there is an asset,
        // colorscheme is an int and always binds a number, so such a row always reads back with a
        // non-null asset.
        if (_tmpAsset != null) {
          if (_tmpAsset.getUrl() == null) {
            stmt.bindNull(2);
          } else {
            stmt.bindString(2, _tmpAsset.getUrl());
          }
          if (_tmpAsset.getText() == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindString(3, _tmpAsset.getText());
          }
          stmt.bindLong(4, _tmpAsset.getColorscheme());
        } else {
          stmt.bindNull(2);
          stmt.bindNull(3);
          stmt.bindNull(4);
        }
      }
    };
    // Colors flatten the nested ColorScheme theme into background, icon and attach, each a
    // nullable string.
    this.__insertionAdapterOfAppWidgetColors = new EntityInsertionAdapter<AppWidgetColors>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `app_widget_colors`(`id`,`background`,`icon`,`attach`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppWidgetColors value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        final ColorScheme _tmpTheme = value.getTheme();
        // A null theme writes NULL to all three columns, and so does a theme whose three strings
        // are all null; the reader cannot tell these apart and returns a null theme for both.
        if (_tmpTheme != null) {
          if (_tmpTheme.getBackground() == null) {
            stmt.bindNull(2);
          } else {
            stmt.bindString(2, _tmpTheme.getBackground());
          }
          if (_tmpTheme.getIcon() == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindString(3, _tmpTheme.getIcon());
          }
          if (_tmpTheme.getAttach() == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, _tmpTheme.getAttach());
          }
        } else {
          stmt.bindNull(2);
          stmt.bindNull(3);
          stmt.bindNull(4);
        }
      }
    };
    // Each of these statements is a DELETE with no WHERE clause, so running it empties its whole
    // table.
    this.__preparedStmtOfDeleteAllPlans = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from app_widget_plan_info";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllStatistics = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from app_widget_plan_statistics";
        return _query;
      }
    };
    this.__preparedStmtOfClearUserInfo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from app_widget_current_user_info";
        return _query;
      }
    };
    this.__preparedStmtOfClearAssets = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from app_widget_assets";
        return _query;
      }
    };
    this.__preparedStmtOfClearColors = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from app_widget_colors";
        return _query;
      }
    };
  }

  // Inserts the whole list in one transaction: if any row throws, setTransactionSuccessful is
  // skipped and endTransaction in finally rolls back every row already written. An empty list
  // commits a transaction with no changes.
  @Override
  public void addAllPlans(List<AppWidgetPlanInfo> planInfoList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppWidgetPlanInfo.insert(planInfoList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Statistics rows follow the same all-or-nothing pattern; a failure part way through also undoes
  // the earlier rows of the same list.
  @Override
  public void addAllStatistics(List<AppWidgetPlanStatistics> statisticsList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppWidgetPlanStatistics.insert(statisticsList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Each list entry becomes one INSERT OR REPLACE row in a single transaction; nothing here limits
  // how many user info rows the table holds.
  @Override
  public void addUserInfo(List<AppWidgetUserInfo> userInfoList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppWidgetUserInfo.insert(userInfoList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Assets with a null id are written with NULL in the id column; the list commits together or not
  // at all.
  @Override
  public void addAssets(List<AppWidgetAssets> assetsList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppWidgetAssets.insert(assetsList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Colors are written like assets, with a null id bound as NULL and the whole list in one
  // transaction.
  @Override
  public void addColors(List<AppWidgetColors> colorsList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppWidgetColors.insert(colorsList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Acquires the shared statement before the transaction and releases it in finally after
  // endTransaction, so the statement goes back for reuse even when the delete throws.
  @Override
  public void deleteAllPlans() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllPlans.acquire();
    __db.beginTransaction();
    try {
      // The count of removed rows is discarded; deleting from an empty table is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllPlans.release(_stmt);
    }
  }

  // After this commits, loadAllStatistics subscribers get a fresh, empty list because the
  // statistics table was changed.
  @Override
  public void deleteAllStatistics() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllStatistics.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllStatistics.release(_stmt);
    }
  }

  // Empties app_widget_current_user_info; loadUserInfo subscribers then receive an empty list.
  @Override
  public void clearUserInfo() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearUserInfo.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearUserInfo.release(_stmt);
    }
  }

  // Empties app_widget_assets, which makes loadAssets emit an empty list.
  @Override
  public void clearAssets() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAssets.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAssets.release(_stmt);
    }
  }

  // Empties app_widget_colors, which makes loadColors emit an empty list.
  @Override
  public void clearColors() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearColors.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearColors.release(_stmt);
    }
  }

  // Returns plans created by userId that are not type 1, plus every plan from any other creator,
  // newest createTime first. Example with userId "u": a type 0 row by "u" and a type 1 row by "v"
  // are kept, but a type 1 row by "u" is dropped. With a null userId both comparisons against NULL
  // are unknown, so the list is empty, and rows whose creatorId is NULL never match either.
  @Override
  public Flowable<List<AppWidgetPlanInfo>> loadAllPlans(String userId) {
    final String _sql = "select * from app_widget_plan_info where (creatorId = ? and type != 1) or creatorId != ? order by createTime desc";
    // The pooled query has two slots, both filled with the same userId; it is bound once here and
    // rerun unchanged on every emission.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // Room reruns the callable whenever app_widget_plan_info changes, so each add or delete of
    // plans pushes a fresh list; the false argument means the query is not wrapped in a
    // transaction.
    return RxRoom.createFlowable(__db, false, new String[]{"app_widget_plan_info"}, new Callable<List<AppWidgetPlanInfo>>() {
      @Override
      public List<AppWidgetPlanInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // getCount presizes the list; no matching rows gives an empty list, never null.
          final List<AppWidgetPlanInfo> _result = new ArrayList<AppWidgetPlanInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AppWidgetPlanInfo _item;
            _item = __entityCursorConverter_comRaldatoPlanDataBeanAppwidgetAppWidgetPlanInfo(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally releases the cursor after every run, even when a converter throws,
          // so repeated emissions do not leak cursors.
          _cursor.close();
        }
      }

      // The pooled query goes back to Room's pool only when the callable is garbage collected,
      // because every rerun still needs the bound statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Keeps open plans (isClosed 0) that are type 0, or type 1 from a creator other than userId, and
  // that either have a non-zero frequencyType or have frequencyType 0 with frequency sharing a bit
  // with day. Example: frequency 5 is binary 101; day 4 gives 5 & 4 = 4, which is non-zero, so the
  // row is kept, while day 2 gives 0 and the row is dropped. A null userId stops the type 1 branch
  // from matching but still allows type 0 rows.
  @Override
  public Flowable<List<AppWidgetPlanInfo>> loadPersonPlans(String userId, int day) {
    final String _sql = "select * from app_widget_plan_info where (type == 0 or (creatorId != ? and type = 1))  and (frequencyType != 0 or (frequency & ? and frequencyType = 0))  and  (isClosed == 0)  order by createTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    // day is used only as a bit mask against the frequency column.
    _statement.bindLong(_argIndex, day);
    return RxRoom.createFlowable(__db, false, new String[]{"app_widget_plan_info"}, new Callable<List<AppWidgetPlanInfo>>() {
      @Override
      public List<AppWidgetPlanInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final List<AppWidgetPlanInfo> _result = new ArrayList<AppWidgetPlanInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AppWidgetPlanInfo _item;
            _item = __entityCursorConverter_comRaldatoPlanDataBeanAppwidgetAppWidgetPlanInfo(_cursor);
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

  // Open plans of type 3, newest first; there are no parameters, so the pooled query has zero
  // slots.
  @Override
  public Flowable<List<AppWidgetPlanInfo>> loadTeamPlans() {
    final String _sql = "select * from app_widget_plan_info where (type == 3)   and  isClosed == 0 order by createTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(__db, false, new String[]{"app_widget_plan_info"}, new Callable<List<AppWidgetPlanInfo>>() {
      @Override
      public List<AppWidgetPlanInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final List<AppWidgetPlanInfo> _result = new ArrayList<AppWidgetPlanInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AppWidgetPlanInfo _item;
            _item = __entityCursorConverter_comRaldatoPlanDataBeanAppwidgetAppWidgetPlanInfo(_cursor);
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

  // Open plans of type 2, built the same way as loadTeamPlans.
  @Override
  public Flowable<List<AppWidgetPlanInfo>> loadSharePlans() {
    final String _sql = "select * from app_widget_plan_info where (type == 2)   and  isClosed == 0 order by createTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(__db, false, new String[]{"app_widget_plan_info"}, new Callable<List<AppWidgetPlanInfo>>() {
      @Override
      public List<AppWidgetPlanInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final List<AppWidgetPlanInfo> _result = new ArrayList<AppWidgetPlanInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AppWidgetPlanInfo _item;
            _item = __entityCursorConverter_comRaldatoPlanDataBeanAppwidgetAppWidgetPlanInfo(_cursor);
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

  // Every statistics row, in whatever order SQLite returns them, since the query has no ORDER BY.
  @Override
  public Flowable<List<AppWidgetPlanStatistics>> loadAllStatistics() {
    final String _sql = "select * from app_widget_plan_statistics";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(__db, false, new String[]{"app_widget_plan_statistics"}, new Callable<List<AppWidgetPlanStatistics>>() {
      @Override
      public List<AppWidgetPlanStatistics> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final List<AppWidgetPlanStatistics> _result = new ArrayList<AppWidgetPlanStatistics>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AppWidgetPlanStatistics _item;
            _item = __entityCursorConverter_comRaldatoPlanDataBeanAppwidgetAppWidgetPlanStatistics(_cursor);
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

  // Every stored user info row; it reruns after addUserInfo or clearUserInfo commits.
  @Override
  public Flowable<List<AppWidgetUserInfo>> loadUserInfo() {
    final String _sql = "select * from app_widget_current_user_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(__db, false, new String[]{"app_widget_current_user_info"}, new Callable<List<AppWidgetUserInfo>>() {
      @Override
      public List<AppWidgetUserInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final List<AppWidgetUserInfo> _result = new ArrayList<AppWidgetUserInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AppWidgetUserInfo _item;
            _item = __entityCursorConverter_comRaldatoPlanDataBeanAppwidgetAppWidgetUserInfo(_cursor);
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

  // Every asset row, each rebuilt by the assets converter, which may leave the nested asset null.
  @Override
  public Flowable<List<AppWidgetAssets>> loadAssets() {
    final String _sql = "select * from app_widget_assets";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(__db, false, new String[]{"app_widget_assets"}, new Callable<List<AppWidgetAssets>>() {
      @Override
      public List<AppWidgetAssets> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final List<AppWidgetAssets> _result = new ArrayList<AppWidgetAssets>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AppWidgetAssets _item;
            _item = __entityCursorConverter_comRaldatoPlanDataBeanAppwidgetAppWidgetAssets(_cursor);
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

  // Every color row, each rebuilt by the colors converter, which may leave the theme null.
  @Override
  public Flowable<List<AppWidgetColors>> loadColors() {
    final String _sql = "select * from app_widget_colors";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(__db, false, new String[]{"app_widget_colors"}, new Callable<List<AppWidgetColors>>() {
      @Override
      public List<AppWidgetColors> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final List<AppWidgetColors> _result = new ArrayList<AppWidgetColors>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AppWidgetColors _item;
            _item = __entityCursorConverter_comRaldatoPlanDataBeanAppwidgetAppWidgetColors(_cursor);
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

  // Builds a statistics bean from the cursor's current row, looking up each column by name. A
  // column absent from the result has index -1 and leaves that field at the bean's default instead
  // of failing.
  private AppWidgetPlanStatistics __entityCursorConverter_comRaldatoPlanDataBeanAppwidgetAppWidgetPlanStatistics(
      Cursor cursor) {
    final int _cursorIndexOfPlanId = cursor.getColumnIndex("planId");
    final int _cursorIndexOfUserId = cursor.getColumnIndex("userId");
    final int _cursorIndexOfCheckInNum = cursor.getColumnIndex("checkInNum");
    final int _cursorIndexOfCheckInNumOfToday = cursor.getColumnIndex("checkInNumOfToday");
    final int _cursorIndexOfCheckInNumOfWeek = cursor.getColumnIndex("checkInNumOfWeek");
    final int _cursorIndexOfCheckInNumOfMonth = cursor.getColumnIndex("checkInNumOfMonth");
    final int _cursorIndexOfCheckInFailNum = cursor.getColumnIndex("checkInFailNum");
    final int _cursorIndexOfCheckInSeriesNum = cursor.getColumnIndex("checkInSeriesNum");
    final int _cursorIndexOfMostCheckInSeriesNum = cursor.getColumnIndex("mostCheckInSeriesNum");
    final int _cursorIndexOfLastClockInTime = cursor.getColumnIndex("lastClockInTime");
    final int _cursorIndexOfLastClockInState = cursor.getColumnIndex("lastClockInState");
    final int _cursorIndexOfCheckInTimeOfWeek = cursor.getColumnIndex("checkInTimeOfWeek");
    final int _cursorIndexOfCheckInTimeOfMonth = cursor.getColumnIndex("checkInTimeOfMonth");
    final AppWidgetPlanStatistics _item;
    _item = new AppWidgetPlanStatistics();
    if (_cursorIndexOfPlanId != -1) {
      final java.lang.String _tmpPlanId;
      // getString gives null when the column holds NULL.
      _tmpPlanId = cursor.getString(_cursorIndexOfPlanId);
      _item.setPlanId(_tmpPlanId);
    }
    if (_cursorIndexOfUserId != -1) {
      final java.lang.String _tmpUserId;
      _tmpUserId = cursor.getString(_cursorIndexOfUserId);
      _item.setUserId(_tmpUserId);
    }
    if (_cursorIndexOfCheckInNum != -1) {
      final int _tmpCheckInNum;
      // getInt returns 0 for a NULL column, so a NULL counter reads back as 0.
      _tmpCheckInNum = cursor.getInt(_cursorIndexOfCheckInNum);
      _item.setCheckInNum(_tmpCheckInNum);
    }
    if (_cursorIndexOfCheckInNumOfToday != -1) {
      final int _tmpCheckInNumOfToday;
      _tmpCheckInNumOfToday = cursor.getInt(_cursorIndexOfCheckInNumOfToday);
      _item.setCheckInNumOfToday(_tmpCheckInNumOfToday);
    }
    if (_cursorIndexOfCheckInNumOfWeek != -1) {
      final int _tmpCheckInNumOfWeek;
      _tmpCheckInNumOfWeek = cursor.getInt(_cursorIndexOfCheckInNumOfWeek);
      _item.setCheckInNumOfWeek(_tmpCheckInNumOfWeek);
    }
    if (_cursorIndexOfCheckInNumOfMonth != -1) {
      final int _tmpCheckInNumOfMonth;
      _tmpCheckInNumOfMonth = cursor.getInt(_cursorIndexOfCheckInNumOfMonth);
      _item.setCheckInNumOfMonth(_tmpCheckInNumOfMonth);
    }
    if (_cursorIndexOfCheckInFailNum != -1) {
      final int _tmpCheckInFailNum;
      _tmpCheckInFailNum = cursor.getInt(_cursorIndexOfCheckInFailNum);
      _item.setCheckInFailNum(_tmpCheckInFailNum);
    }
    if (_cursorIndexOfCheckInSeriesNum != -1) {
      final int _tmpCheckInSeriesNum;
      _tmpCheckInSeriesNum = cursor.getInt(_cursorIndexOfCheckInSeriesNum);
      _item.setCheckInSeriesNum(_tmpCheckInSeriesNum);
    }
    if (_cursorIndexOfMostCheckInSeriesNum != -1) {
      final int _tmpMostCheckInSeriesNum;
      _tmpMostCheckInSeriesNum = cursor.getInt(_cursorIndexOfMostCheckInSeriesNum);
      _item.setMostCheckInSeriesNum(_tmpMostCheckInSeriesNum);
    }
    if (_cursorIndexOfLastClockInTime != -1) {
      final long _tmpLastClockInTime;
      // lastClockInTime is read as a long, matching the way it is bound.
      _tmpLastClockInTime = cursor.getLong(_cursorIndexOfLastClockInTime);
      _item.setLastClockInTime(_tmpLastClockInTime);
    }
    if (_cursorIndexOfLastClockInState != -1) {
      final int _tmpLastClockInState;
      _tmpLastClockInState = cursor.getInt(_cursorIndexOfLastClockInState);
      _item.setLastClockInState(_tmpLastClockInState);
    }
    if (_cursorIndexOfCheckInTimeOfWeek != -1) {
      final int _tmpCheckInTimeOfWeek;
      _tmpCheckInTimeOfWeek = cursor.getInt(_cursorIndexOfCheckInTimeOfWeek);
      _item.setCheckInTimeOfWeek(_tmpCheckInTimeOfWeek);
    }
    if (_cursorIndexOfCheckInTimeOfMonth != -1) {
      final int _tmpCheckInTimeOfMonth;
      _tmpCheckInTimeOfMonth = cursor.getInt(_cursorIndexOfCheckInTimeOfMonth);
      _item.setCheckInTimeOfMonth(_tmpCheckInTimeOfMonth);
    }
    return _item;
  }

  // Turns the current row into an AppWidgetPlanInfo, the reverse of the plan binder: integer flags
  // become booleans, the JSON columns go back through the same converters, and score keeps NULL as
  // null.
  private AppWidgetPlanInfo __entityCursorConverter_comRaldatoPlanDataBeanAppwidgetAppWidgetPlanInfo(
      Cursor cursor) {
    final int _cursorIndexOfClosed = cursor.getColumnIndex("isClosed");
    final int _cursorIndexOfPlanId = cursor.getColumnIndex("planId");
    final int _cursorIndexOfTitle = cursor.getColumnIndex("title");
    final int _cursorIndexOfType = cursor.getColumnIndex("type");
    final int _cursorIndexOfFrequencyType = cursor.getColumnIndex("frequencyType");
    final int _cursorIndexOfFrequency = cursor.getColumnIndex("frequency");
    final int _cursorIndexOfClockinTime = cursor.getColumnIndex("clockinTime");
    final int _cursorIndexOfCreatorId = cursor.getColumnIndex("creatorId");
    final int _cursorIndexOfExecutorList = cursor.getColumnIndex("executorList");
    final int _cursorIndexOfCreateTime = cursor.getColumnIndex("createTime");
    final int _cursorIndexOfUpdateTime = cursor.getColumnIndex("updateTime");
    final int _cursorIndexOfIsUpload = cursor.getColumnIndex("isUpload");
    final int _cursorIndexOfAttributes = cursor.getColumnIndex("attributes");
    final int _cursorIndexOfAssetId = cursor.getColumnIndex("assetId");
    final int _cursorIndexOfTag1 = cursor.getColumnIndex("tag_1");
    final int _cursorIndexOfTag2 = cursor.getColumnIndex("tag_2");
    final int _cursorIndexOfHasNewTip = cursor.getColumnIndex("hasNewTip");
    final int _cursorIndexOfDefaultClockinText = cursor.getColumnIndex("defaultClockinText");
    final int _cursorIndexOfDefaultSendMoment = cursor.getColumnIndex("defaultSendMoment");
    final int _cursorIndexOfMultipleTimesClockInEnabled = cursor.getColumnIndex("multipleTimesClockInEnabled");
    final int _cursorIndexOfOperationTimeToday = cursor.getColumnIndex("operationTimeToday");
    final int _cursorIndexOfOperationTimeAll = cursor.getColumnIndex("operationTimeAll");
    final int _cursorIndexOfSyncTime = cursor.getColumnIndex("syncTime");
    final int _cursorIndexOfGroupOrgId = cursor.getColumnIndex("groupOrgId");
    final int _cursorIndexOfReward = cursor.getColumnIndex("reward");
    final int _cursorIndexOfScore = cursor.getColumnIndex("score");
    final AppWidgetPlanInfo _item;
    _item = new AppWidgetPlanInfo();
    if (_cursorIndexOfClosed != -1) {
      final boolean _tmpClosed;
      final int _tmp;
      _tmp = cursor.getInt(_cursorIndexOfClosed);
      // Any non-zero value counts as true, not only 1.
      _tmpClosed = _tmp != 0;
      _item.setClosed(_tmpClosed);
    }
    if (_cursorIndexOfPlanId != -1) {
      final java.lang.String _tmpPlanId;
      _tmpPlanId = cursor.getString(_cursorIndexOfPlanId);
      _item.setPlanId(_tmpPlanId);
    }
    if (_cursorIndexOfTitle != -1) {
      final java.lang.String _tmpTitle;
      _tmpTitle = cursor.getString(_cursorIndexOfTitle);
      _item.setTitle(_tmpTitle);
    }
    if (_cursorIndexOfType != -1) {
      final int _tmpType;
      _tmpType = cursor.getInt(_cursorIndexOfType);
      _item.setType(_tmpType);
    }
    if (_cursorIndexOfFrequencyType != -1) {
      final int _tmpFrequencyType;
      _tmpFrequencyType = cursor.getInt(_cursorIndexOfFrequencyType);
      _item.setFrequencyType(_tmpFrequencyType);
    }
    if (_cursorIndexOfFrequency != -1) {
      final int _tmpFrequency;
      _tmpFrequency = cursor.getInt(_cursorIndexOfFrequency);
      _item.setFrequency(_tmpFrequency);
    }
    if (_cursorIndexOfClockinTime != -1) {
      final int _tmpClockinTime;
      _tmpClockinTime = cursor.getInt(_cursorIndexOfClockinTime);
      _item.setClockinTime(_tmpClockinTime);
    }
    if (_cursorIndexOfCreatorId != -1) {
      final java.lang.String _tmpCreatorId;
      _tmpCreatorId = cursor.getString(_cursorIndexOfCreatorId);
      _item.setCreatorId(_tmpCreatorId);
    }
    if (_cursorIndexOfExecutorList != -1) {
      final java.lang.String _tmp_1;
      _tmp_1 = cursor.getString(_cursorIndexOfExecutorList);
      // fromJson receives null when the column is NULL; what it returns in that case is up to the
      // converter.
      _item.setExecutorList(__executorListTypeConverter.fromJson(_tmp_1));
    }
    if (_cursorIndexOfCreateTime != -1) {
      final long _tmpCreateTime;
      _tmpCreateTime = cursor.getLong(_cursorIndexOfCreateTime);
      _item.setCreateTime(_tmpCreateTime);
    }
    if (_cursorIndexOfUpdateTime != -1) {
      final long _tmpUpdateTime;
      _tmpUpdateTime = cursor.getLong(_cursorIndexOfUpdateTime);
      _item.setUpdateTime(_tmpUpdateTime);
    }
    if (_cursorIndexOfIsUpload != -1) {
      final boolean _tmpIsUpload;
      final int _tmp_2;
      _tmp_2 = cursor.getInt(_cursorIndexOfIsUpload);
      _tmpIsUpload = _tmp_2 != 0;
      _item.setUpload(_tmpIsUpload);
    }
    if (_cursorIndexOfAttributes != -1) {
      final java.lang.String _tmp_3;
      _tmp_3 = cursor.getString(_cursorIndexOfAttributes);
      _item.setAttributes(__planInfoAttributesConverter.fromJson(_tmp_3));
    }
    if (_cursorIndexOfAssetId != -1) {
      final java.lang.String _tmpAssetId;
      _tmpAssetId = cursor.getString(_cursorIndexOfAssetId);
      _item.setAssetId(_tmpAssetId);
    }
    if (_cursorIndexOfTag1 != -1) {
      final java.lang.String _tmpTag_1;
      _tmpTag_1 = cursor.getString(_cursorIndexOfTag1);
      _item.setTag_1(_tmpTag_1);
    }
    if (_cursorIndexOfTag2 != -1) {
      final java.lang.String _tmpTag_2;
      _tmpTag_2 = cursor.getString(_cursorIndexOfTag2);
      _item.setTag_2(_tmpTag_2);
    }
    if (_cursorIndexOfHasNewTip != -1) {
      final boolean _tmpHasNewTip;
      final int _tmp_4;
      _tmp_4 = cursor.getInt(_cursorIndexOfHasNewTip);
      _tmpHasNewTip = _tmp_4 != 0;
      _item.setHasNewTip(_tmpHasNewTip);
    }
    if (_cursorIndexOfDefaultClockinText != -1) {
      final java.lang.String _tmpDefaultClockinText;
      _tmpDefaultClockinText = cursor.getString(_cursorIndexOfDefaultClockinText);
      _item.setDefaultClockinText(_tmpDefaultClockinText);
    }
    if (_cursorIndexOfDefaultSendMoment != -1) {
      final boolean _tmpDefaultSendMoment;
      final int _tmp_5;
      _tmp_5 = cursor.getInt(_cursorIndexOfDefaultSendMoment);
      _tmpDefaultSendMoment = _tmp_5 != 0;
      _item.setDefaultSendMoment(_tmpDefaultSendMoment);
    }
    if (_cursorIndexOfMultipleTimesClockInEnabled != -1) {
      final boolean _tmpMultipleTimesClockInEnabled;
      final int _tmp_6;
      _tmp_6 = cursor.getInt(_cursorIndexOfMultipleTimesClockInEnabled);
      _tmpMultipleTimesClockInEnabled = _tmp_6 != 0;
      _item.setMultipleTimesClockInEnabled(_tmpMultipleTimesClockInEnabled);
    }
    if (_cursorIndexOfOperationTimeToday != -1) {
      final long _tmpOperationTimeToday;
      _tmpOperationTimeToday = cursor.getLong(_cursorIndexOfOperationTimeToday);
      _item.setOperationTimeToday(_tmpOperationTimeToday);
    }
    if (_cursorIndexOfOperationTimeAll != -1) {
      final long _tmpOperationTimeAll;
      _tmpOperationTimeAll = cursor.getLong(_cursorIndexOfOperationTimeAll);
      _item.setOperationTimeAll(_tmpOperationTimeAll);
    }
    if (_cursorIndexOfSyncTime != -1) {
      final long _tmpSyncTime;
      _tmpSyncTime = cursor.getLong(_cursorIndexOfSyncTime);
      _item.setSyncTime(_tmpSyncTime);
    }
    if (_cursorIndexOfGroupOrgId != -1) {
      final java.lang.String _tmpGroupOrgId;
      _tmpGroupOrgId = cursor.getString(_cursorIndexOfGroupOrgId);
      _item.setGroupOrgId(_tmpGroupOrgId);
    }
    if (_cursorIndexOfReward != -1) {
      final java.lang.String _tmp_7;
      _tmp_7 = cursor.getString(_cursorIndexOfReward);
      _item.setReward(__planInfoRewardConverter.fromJson(_tmp_7));
    }
    if (_cursorIndexOfScore != -1) {
      final java.lang.Integer _tmpScore;
      // isNull is checked first because getInt would turn NULL into 0.
      if (cursor.isNull(_cursorIndexOfScore)) {
        _tmpScore = null;
      } else {
        _tmpScore = cursor.getInt(_cursorIndexOfScore);
      }
      _item.setScore(_tmpScore);
    }
    return _item;
  }

  // User info has no nested object, so id and state are copied straight across when present.
  private AppWidgetUserInfo __entityCursorConverter_comRaldatoPlanDataBeanAppwidgetAppWidgetUserInfo(
      Cursor cursor) {
    final int _cursorIndexOfId = cursor.getColumnIndex("id");
    final int _cursorIndexOfState = cursor.getColumnIndex("state");
    final AppWidgetUserInfo _item;
    _item = new AppWidgetUserInfo();
    if (_cursorIndexOfId != -1) {
      final java.lang.String _tmpId;
      _tmpId = cursor.getString(_cursorIndexOfId);
      _item.setId(_tmpId);
    }
    if (_cursorIndexOfState != -1) {
      final java.lang.String _tmpState;
      _tmpState = cursor.getString(_cursorIndexOfState);
      _item.setState(_tmpState);
    }
    return _item;
  }

  // Rebuilds the nested PlanAsset only when at least one of url, text or colorscheme is present
  // and non-NULL; otherwise the asset stays null. Example: a row stored with a null asset has all
  // three columns NULL and reads back with a null asset, while a row with NULL url, NULL text and
  // colorscheme 0 reads back as a non-null asset holding colorscheme 0.
  private AppWidgetAssets __entityCursorConverter_comRaldatoPlanDataBeanAppwidgetAppWidgetAssets(
      Cursor cursor) {
    final int _cursorIndexOfId = cursor.getColumnIndex("id");
    final int _cursorIndexOfUrl = cursor.getColumnIndex("url");
    final int _cursorIndexOfText = cursor.getColumnIndex("text");
    final int _cursorIndexOfColorscheme = cursor.getColumnIndex("colorscheme");
    final PlanAsset _asset;
    if (((_cursorIndexOfUrl != -1 && !cursor.isNull(_cursorIndexOfUrl))) || ((_cursorIndexOfText != -1 && !cursor.isNull(_cursorIndexOfText))) || ((_cursorIndexOfColorscheme != -1 && !cursor.isNull(_cursorIndexOfColorscheme)))) {
      _asset = new PlanAsset();
      if (_cursorIndexOfUrl != -1) {
        final java.lang.String _tmpUrl;
        _tmpUrl = cursor.getString(_cursorIndexOfUrl);
        _asset.setUrl(_tmpUrl);
      }
      if (_cursorIndexOfText != -1) {
        final java.lang.String _tmpText;
        _tmpText = cursor.getString(_cursorIndexOfText);
        _asset.setText(_tmpText);
      }
      if (_cursorIndexOfColorscheme != -1) {
        final int _tmpColorscheme;
        _tmpColorscheme = cursor.getInt(_cursorIndexOfColorscheme);
        _asset.setColorscheme(_tmpColorscheme);
      }
    }  else  {
      _asset = null;
    }
    final AppWidgetAssets _item;
    _item = new AppWidgetAssets();
    if (_cursorIndexOfId != -1) {
      final java.lang.Integer _tmpId;
      // The id is a boxed Integer, so NULL is kept as null instead of becoming 0.
      if (cursor.isNull(_cursorIndexOfId)) {
        _tmpId = null;
      } else {
        _tmpId = cursor.getInt(_cursorIndexOfId);
      }
      _item.setId(_tmpId);
    }
    // setAsset runs even when the asset is null, so the field is always set explicitly from the
    // row.
    _item.setAsset(_asset);
    return _item;
  }

  // Applies the same rebuild rule as the assets reader to the ColorScheme theme, over the
  // background, icon and attach columns.
  private AppWidgetColors __entityCursorConverter_comRaldatoPlanDataBeanAppwidgetAppWidgetColors(
      Cursor cursor) {
    final int _cursorIndexOfId = cursor.getColumnIndex("id");
    final int _cursorIndexOfBackground = cursor.getColumnIndex("background");
    final int _cursorIndexOfIcon = cursor.getColumnIndex("icon");
    final int _cursorIndexOfAttach = cursor.getColumnIndex("attach");
    final ColorScheme _colorScheme;
    if (((_cursorIndexOfBackground != -1 && !cursor.isNull(_cursorIndexOfBackground))) || ((_cursorIndexOfIcon != -1 && !cursor.isNull(_cursorIndexOfIcon))) || ((_cursorIndexOfAttach != -1 && !cursor.isNull(_cursorIndexOfAttach)))) {
      _colorScheme = new ColorScheme();
      if (_cursorIndexOfBackground != -1) {
        final java.lang.String _tmpBackground;
        _tmpBackground = cursor.getString(_cursorIndexOfBackground);
        _colorScheme.setBackground(_tmpBackground);
      }
      if (_cursorIndexOfIcon != -1) {
        final java.lang.String _tmpIcon;
        _tmpIcon = cursor.getString(_cursorIndexOfIcon);
        _colorScheme.setIcon(_tmpIcon);
      }
      if (_cursorIndexOfAttach != -1) {
        final java.lang.String _tmpAttach;
        _tmpAttach = cursor.getString(_cursorIndexOfAttach);
        _colorScheme.setAttach(_tmpAttach);
      }
    }  else  {
      _colorScheme = null;
    }
    final AppWidgetColors _item;
    _item = new AppWidgetColors();
    if (_cursorIndexOfId != -1) {
      final java.lang.Integer _tmpId;
      if (cursor.isNull(_cursorIndexOfId)) {
        _tmpId = null;
      } else {
        _tmpId = cursor.getInt(_cursorIndexOfId);
      }
      _item.setId(_tmpId);
    }
    // A row whose three color columns are all NULL yields a null theme here, whatever theme was
    // passed when it was written.
    _item.setTheme(_colorScheme);
    return _item;
  }
}
