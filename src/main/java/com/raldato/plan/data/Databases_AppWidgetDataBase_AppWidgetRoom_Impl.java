/*
 * Room database for the widget data: it creates and checks six tables, tracks writes to them and
 * hands out two lazily built DAOs. createOpenHelper wires a RoomOpenHelper whose delegate creates
 * the schema on a new database and validates it after migrations. On open, the delegate stores the
 * database and starts the invalidation tracker before running registered callbacks.
 * createInvalidationTracker names the same six tables so that writes through the DAOs can notify
 * observers. clearAllTables empties every table in one transaction, then checkpoints and vacuums.
 * The two DAO getters share this instance as their lock and publish through volatile fields.
 */
package com.raldato.plan.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.raldato.plan.data.dao.AppWidgetDao;
import com.raldato.plan.data.dao.AppWidgetDao_Impl;
import com.raldato.plan.data.dao.RecordWidgetDataV2Dao;
import com.raldato.plan.data.dao.RecordWidgetDataV2Dao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class Databases_AppWidgetDataBase_AppWidgetRoom_Impl extends Databases.AppWidgetDataBase.AppWidgetRoom {
  /**
   * Filled on first use by appWidgetDao(); volatile so a thread that reads a non-null value also
   * sees the fully constructed DAO without taking the lock.
   */
  private volatile AppWidgetDao _appWidgetDao;

  /**
   * Filled on first use by recordWidgetDao() with the same volatile publication as _appWidgetDao.
   */
  private volatile RecordWidgetDataV2Dao _recordWidgetDataV2Dao;

  /**
   * Builds the helper behind every connection: a RoomOpenHelper callback wrapped in a
   * configuration that carries the database name, then created by the factory Room was configured
   * with.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate reports schema version 8. On open, RoomOpenHelper compares the hash stored in
    // room_master_table with the first of the two strings passed after this delegate, and the
    // second is accepted as a legacy value. The string inserted by createAllTables must therefore
    // stay identical to the first one.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
      // Runs for a new database, or after dropAllTables during a rebuild. The tables use IF NOT
      // EXISTS but the two index statements do not, so this must run before those indices exist.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // planId is the sole primary key. score is the only INTEGER column without NOT NULL, and
        // the nullable columns here must match the false flags in validateMigration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `app_widget_plan_info` (`isClosed` INTEGER NOT NULL, `planId` TEXT NOT NULL, `title` TEXT, `type` INTEGER NOT NULL, `frequencyType` INTEGER NOT NULL, `frequency` INTEGER NOT NULL, `clockinTime` INTEGER NOT NULL, `creatorId` TEXT, `executorList` TEXT, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `isUpload` INTEGER NOT NULL, `attributes` TEXT, `assetId` TEXT, `tag_1` TEXT, `tag_2` TEXT, `hasNewTip` INTEGER NOT NULL, `defaultClockinText` TEXT, `defaultSendMoment` INTEGER NOT NULL, `multipleTimesClockInEnabled` INTEGER NOT NULL, `operationTimeToday` INTEGER NOT NULL, `operationTimeAll` INTEGER NOT NULL, `syncTime` INTEGER NOT NULL, `groupOrgId` TEXT, `reward` TEXT, `score` INTEGER, PRIMARY KEY(`planId`))");
        // The index names and columns are repeated in validateMigration, so a change to either
        // index here needs the same change there.
        _db.execSQL("CREATE  INDEX `create_time_index` ON `app_widget_plan_info` (`createTime`)");
        _db.execSQL("CREATE  INDEX `uid_index` ON `app_widget_plan_info` (`creatorId`)");
        // The composite key allows one statistics row per plan per user; validateMigration gives
        // planId key position 1 and userId position 2.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `app_widget_plan_statistics` (`planId` TEXT NOT NULL, `userId` TEXT NOT NULL, `checkInNum` INTEGER NOT NULL, `checkInNumOfToday` INTEGER NOT NULL, `checkInNumOfWeek` INTEGER NOT NULL, `checkInNumOfMonth` INTEGER NOT NULL, `checkInFailNum` INTEGER NOT NULL, `checkInSeriesNum` INTEGER NOT NULL, `mostCheckInSeriesNum` INTEGER NOT NULL, `lastClockInTime` INTEGER NOT NULL, `lastClockInState` INTEGER NOT NULL, `checkInTimeOfWeek` INTEGER NOT NULL, `checkInTimeOfMonth` INTEGER NOT NULL, PRIMARY KEY(`planId`, `userId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `app_widget_current_user_info` (`id` TEXT NOT NULL, `state` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `app_widget_assets` (`id` INTEGER NOT NULL, `url` TEXT, `text` TEXT, `colorscheme` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `app_widget_colors` (`id` INTEGER NOT NULL, `background` TEXT, `icon` TEXT, `attach` TEXT, PRIMARY KEY(`id`))");
        // widgetId is the key, so each widget has at most one row; targetId is the only TEXT
        // column that cannot be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RecordWidgetDataV2` (`widgetId` INTEGER NOT NULL, `targetId` TEXT NOT NULL, `targetName` TEXT, `type` INTEGER NOT NULL, `recordId` TEXT, `recordContent` TEXT, `recordTime` TEXT, `recordImg` TEXT, `uid` TEXT, `userName` TEXT, `userImg` TEXT, PRIMARY KEY(`widgetId`))");
        // Room's bookkeeping table keeps its hash in the row with id 42. INSERT OR REPLACE keeps
        // that a single row even when this method runs again after a rebuild.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8cbd87bac964bbb085efc39131d950d4')");
      }

      // Drops the six entity tables but keeps room_master_table, whose row createAllTables then
      // overwrites; this is the path for a destructive rebuild instead of a migration.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `app_widget_plan_info`");
        _db.execSQL("DROP TABLE IF EXISTS `app_widget_plan_statistics`");
        _db.execSQL("DROP TABLE IF EXISTS `app_widget_current_user_info`");
        _db.execSQL("DROP TABLE IF EXISTS `app_widget_assets`");
        _db.execSQL("DROP TABLE IF EXISTS `app_widget_colors`");
        _db.execSQL("DROP TABLE IF EXISTS `RecordWidgetDataV2`");
      }

      // Called once the tables exist on a new database, and forwards the event to each registered
      // callback in list order; the null check covers a database built without callbacks.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // mDatabase is set and the invalidation tracker started before any callback runs, so a
      // callback that queries or observes through this database finds both ready.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Clears Room's FTS content-sync triggers before migrations run, so migration steps can
      // alter tables without them firing.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing to restore after migration, because the schema created here defines no triggers.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Rebuilds the expected TableInfo for each table, reads the actual one from the database and
      // compares them, in the same order as createAllTables. The first mismatch throws
      // IllegalStateException carrying both descriptions. In each Column the boolean means NOT
      // NULL, and the last int is the column's 1-based position in the primary key, or 0 outside
      // it.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Sized for the 26 columns declared for app_widget_plan_info.
        final HashMap<String, TableInfo.Column> _columnsAppWidgetPlanInfo = new HashMap<String, TableInfo.Column>(26);
        _columnsAppWidgetPlanInfo.put("isClosed", new TableInfo.Column("isClosed", "INTEGER", true, 0));
        // planId is the table's only key column, so it alone has position 1 and every other column
        // here has 0.
        _columnsAppWidgetPlanInfo.put("planId", new TableInfo.Column("planId", "TEXT", true, 1));
        _columnsAppWidgetPlanInfo.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsAppWidgetPlanInfo.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsAppWidgetPlanInfo.put("frequencyType", new TableInfo.Column("frequencyType", "INTEGER", true, 0));
        _columnsAppWidgetPlanInfo.put("frequency", new TableInfo.Column("frequency", "INTEGER", true, 0));
        _columnsAppWidgetPlanInfo.put("clockinTime", new TableInfo.Column("clockinTime", "INTEGER", true, 0));
        _columnsAppWidgetPlanInfo.put("creatorId", new TableInfo.Column("creatorId", "TEXT", false, 0));
        _columnsAppWidgetPlanInfo.put("executorList", new TableInfo.Column("executorList", "TEXT", false, 0));
        _columnsAppWidgetPlanInfo.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsAppWidgetPlanInfo.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
        _columnsAppWidgetPlanInfo.put("isUpload", new TableInfo.Column("isUpload", "INTEGER", true, 0));
        _columnsAppWidgetPlanInfo.put("attributes", new TableInfo.Column("attributes", "TEXT", false, 0));
        _columnsAppWidgetPlanInfo.put("assetId", new TableInfo.Column("assetId", "TEXT", false, 0));
        _columnsAppWidgetPlanInfo.put("tag_1", new TableInfo.Column("tag_1", "TEXT", false, 0));
        _columnsAppWidgetPlanInfo.put("tag_2", new TableInfo.Column("tag_2", "TEXT", false, 0));
        _columnsAppWidgetPlanInfo.put("hasNewTip", new TableInfo.Column("hasNewTip", "INTEGER", true, 0));
        _columnsAppWidgetPlanInfo.put("defaultClockinText", new TableInfo.Column("defaultClockinText", "TEXT", false, 0));
        _columnsAppWidgetPlanInfo.put("defaultSendMoment", new TableInfo.Column("defaultSendMoment", "INTEGER", true, 0));
        _columnsAppWidgetPlanInfo.put("multipleTimesClockInEnabled", new TableInfo.Column("multipleTimesClockInEnabled", "INTEGER", true, 0));
        _columnsAppWidgetPlanInfo.put("operationTimeToday", new TableInfo.Column("operationTimeToday", "INTEGER", true, 0));
        _columnsAppWidgetPlanInfo.put("operationTimeAll", new TableInfo.Column("operationTimeAll", "INTEGER", true, 0));
        _columnsAppWidgetPlanInfo.put("syncTime", new TableInfo.Column("syncTime", "INTEGER", true, 0));
        _columnsAppWidgetPlanInfo.put("groupOrgId", new TableInfo.Column("groupOrgId", "TEXT", false, 0));
        _columnsAppWidgetPlanInfo.put("reward", new TableInfo.Column("reward", "TEXT", false, 0));
        // Nullable, matching the INTEGER without NOT NULL in the CREATE statement; a migration
        // that declared score NOT NULL would read back true here and fail the comparison.
        _columnsAppWidgetPlanInfo.put("score", new TableInfo.Column("score", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppWidgetPlanInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppWidgetPlanInfo = new HashSet<TableInfo.Index>(2);
        // Both indices are non-unique, matching the plain CREATE INDEX statements above.
        _indicesAppWidgetPlanInfo.add(new TableInfo.Index("create_time_index", false, Arrays.asList("createTime")));
        _indicesAppWidgetPlanInfo.add(new TableInfo.Index("uid_index", false, Arrays.asList("creatorId")));
        final TableInfo _infoAppWidgetPlanInfo = new TableInfo("app_widget_plan_info", _columnsAppWidgetPlanInfo, _foreignKeysAppWidgetPlanInfo, _indicesAppWidgetPlanInfo);
        // TableInfo.read describes the table as it now exists on disk, including its columns,
        // foreign keys and indices.
        final TableInfo _existingAppWidgetPlanInfo = TableInfo.read(_db, "app_widget_plan_info");
        // For example, a migration that dropped uid_index would read back one index instead of
        // two, differ from the expected set and throw here, so the database is never used with
        // that schema.
        if (! _infoAppWidgetPlanInfo.equals(_existingAppWidgetPlanInfo)) {
          throw new IllegalStateException("Migration didn't properly handle app_widget_plan_info(com.raldato.plan.data.bean.appwidget.AppWidgetPlanInfo).\n"
                  + " Expected:\n" + _infoAppWidgetPlanInfo + "\n"
                  + " Found:\n" + _existingAppWidgetPlanInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsAppWidgetPlanStatistics = new HashMap<String, TableInfo.Column>(13);
        // Key positions 1 and 2 follow the column order in PRIMARY KEY(`planId`, `userId`);
        // swapping them would no longer match the table as created.
        _columnsAppWidgetPlanStatistics.put("planId", new TableInfo.Column("planId", "TEXT", true, 1));
        _columnsAppWidgetPlanStatistics.put("userId", new TableInfo.Column("userId", "TEXT", true, 2));
        _columnsAppWidgetPlanStatistics.put("checkInNum", new TableInfo.Column("checkInNum", "INTEGER", true, 0));
        _columnsAppWidgetPlanStatistics.put("checkInNumOfToday", new TableInfo.Column("checkInNumOfToday", "INTEGER", true, 0));
        _columnsAppWidgetPlanStatistics.put("checkInNumOfWeek", new TableInfo.Column("checkInNumOfWeek", "INTEGER", true, 0));
        _columnsAppWidgetPlanStatistics.put("checkInNumOfMonth", new TableInfo.Column("checkInNumOfMonth", "INTEGER", true, 0));
        _columnsAppWidgetPlanStatistics.put("checkInFailNum", new TableInfo.Column("checkInFailNum", "INTEGER", true, 0));
        _columnsAppWidgetPlanStatistics.put("checkInSeriesNum", new TableInfo.Column("checkInSeriesNum", "INTEGER", true, 0));
        _columnsAppWidgetPlanStatistics.put("mostCheckInSeriesNum", new TableInfo.Column("mostCheckInSeriesNum", "INTEGER", true, 0));
        _columnsAppWidgetPlanStatistics.put("lastClockInTime", new TableInfo.Column("lastClockInTime", "INTEGER", true, 0));
        _columnsAppWidgetPlanStatistics.put("lastClockInState", new TableInfo.Column("lastClockInState", "INTEGER", true, 0));
        _columnsAppWidgetPlanStatistics.put("checkInTimeOfWeek", new TableInfo.Column("checkInTimeOfWeek", "INTEGER", true, 0));
        _columnsAppWidgetPlanStatistics.put("checkInTimeOfMonth", new TableInfo.Column("checkInTimeOfMonth", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppWidgetPlanStatistics = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppWidgetPlanStatistics = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppWidgetPlanStatistics = new TableInfo("app_widget_plan_statistics", _columnsAppWidgetPlanStatistics, _foreignKeysAppWidgetPlanStatistics, _indicesAppWidgetPlanStatistics);
        final TableInfo _existingAppWidgetPlanStatistics = TableInfo.read(_db, "app_widget_plan_statistics");
        if (! _infoAppWidgetPlanStatistics.equals(_existingAppWidgetPlanStatistics)) {
          throw new IllegalStateException("Migration didn't properly handle app_widget_plan_statistics(com.raldato.plan.data.bean.appwidget.AppWidgetPlanStatistics).\n"
                  + " Expected:\n" + _infoAppWidgetPlanStatistics + "\n"
                  + " Found:\n" + _existingAppWidgetPlanStatistics);
        }
        // Only id is a key column; state is nullable TEXT.
        final HashMap<String, TableInfo.Column> _columnsAppWidgetCurrentUserInfo = new HashMap<String, TableInfo.Column>(2);
        _columnsAppWidgetCurrentUserInfo.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsAppWidgetCurrentUserInfo.put("state", new TableInfo.Column("state", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppWidgetCurrentUserInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppWidgetCurrentUserInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppWidgetCurrentUserInfo = new TableInfo("app_widget_current_user_info", _columnsAppWidgetCurrentUserInfo, _foreignKeysAppWidgetCurrentUserInfo, _indicesAppWidgetCurrentUserInfo);
        final TableInfo _existingAppWidgetCurrentUserInfo = TableInfo.read(_db, "app_widget_current_user_info");
        if (! _infoAppWidgetCurrentUserInfo.equals(_existingAppWidgetCurrentUserInfo)) {
          throw new IllegalStateException("Migration didn't properly handle app_widget_current_user_info(com.raldato.plan.data.bean.appwidget.AppWidgetUserInfo).\n"
                  + " Expected:\n" + _infoAppWidgetCurrentUserInfo + "\n"
                  + " Found:\n" + _existingAppWidgetCurrentUserInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsAppWidgetAssets = new HashMap<String, TableInfo.Column>(4);
        // id is the INTEGER key; the other three columns are nullable, including the INTEGER
        // colorscheme.
        _columnsAppWidgetAssets.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsAppWidgetAssets.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsAppWidgetAssets.put("text", new TableInfo.Column("text", "TEXT", false, 0));
        _columnsAppWidgetAssets.put("colorscheme", new TableInfo.Column("colorscheme", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppWidgetAssets = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppWidgetAssets = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppWidgetAssets = new TableInfo("app_widget_assets", _columnsAppWidgetAssets, _foreignKeysAppWidgetAssets, _indicesAppWidgetAssets);
        final TableInfo _existingAppWidgetAssets = TableInfo.read(_db, "app_widget_assets");
        if (! _infoAppWidgetAssets.equals(_existingAppWidgetAssets)) {
          throw new IllegalStateException("Migration didn't properly handle app_widget_assets(com.raldato.plan.data.bean.appwidget.AppWidgetAssets).\n"
                  + " Expected:\n" + _infoAppWidgetAssets + "\n"
                  + " Found:\n" + _existingAppWidgetAssets);
        }
        // Same shape as app_widget_assets: an INTEGER key and three nullable TEXT columns.
        final HashMap<String, TableInfo.Column> _columnsAppWidgetColors = new HashMap<String, TableInfo.Column>(4);
        _columnsAppWidgetColors.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsAppWidgetColors.put("background", new TableInfo.Column("background", "TEXT", false, 0));
        _columnsAppWidgetColors.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
        _columnsAppWidgetColors.put("attach", new TableInfo.Column("attach", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppWidgetColors = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppWidgetColors = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppWidgetColors = new TableInfo("app_widget_colors", _columnsAppWidgetColors, _foreignKeysAppWidgetColors, _indicesAppWidgetColors);
        final TableInfo _existingAppWidgetColors = TableInfo.read(_db, "app_widget_colors");
        if (! _infoAppWidgetColors.equals(_existingAppWidgetColors)) {
          throw new IllegalStateException("Migration didn't properly handle app_widget_colors(com.raldato.plan.data.bean.appwidget.AppWidgetColors).\n"
                  + " Expected:\n" + _infoAppWidgetColors + "\n"
                  + " Found:\n" + _existingAppWidgetColors);
        }
        final HashMap<String, TableInfo.Column> _columnsRecordWidgetDataV2 = new HashMap<String, TableInfo.Column>(11);
        // widgetId is key position 1; targetId is NOT NULL but outside the key, so its position is
        // 0.
        _columnsRecordWidgetDataV2.put("widgetId", new TableInfo.Column("widgetId", "INTEGER", true, 1));
        _columnsRecordWidgetDataV2.put("targetId", new TableInfo.Column("targetId", "TEXT", true, 0));
        _columnsRecordWidgetDataV2.put("targetName", new TableInfo.Column("targetName", "TEXT", false, 0));
        _columnsRecordWidgetDataV2.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsRecordWidgetDataV2.put("recordId", new TableInfo.Column("recordId", "TEXT", false, 0));
        _columnsRecordWidgetDataV2.put("recordContent", new TableInfo.Column("recordContent", "TEXT", false, 0));
        _columnsRecordWidgetDataV2.put("recordTime", new TableInfo.Column("recordTime", "TEXT", false, 0));
        _columnsRecordWidgetDataV2.put("recordImg", new TableInfo.Column("recordImg", "TEXT", false, 0));
        _columnsRecordWidgetDataV2.put("uid", new TableInfo.Column("uid", "TEXT", false, 0));
        _columnsRecordWidgetDataV2.put("userName", new TableInfo.Column("userName", "TEXT", false, 0));
        _columnsRecordWidgetDataV2.put("userImg", new TableInfo.Column("userImg", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecordWidgetDataV2 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecordWidgetDataV2 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecordWidgetDataV2 = new TableInfo("RecordWidgetDataV2", _columnsRecordWidgetDataV2, _foreignKeysRecordWidgetDataV2, _indicesRecordWidgetDataV2);
        final TableInfo _existingRecordWidgetDataV2 = TableInfo.read(_db, "RecordWidgetDataV2");
        if (! _infoRecordWidgetDataV2.equals(_existingRecordWidgetDataV2)) {
          throw new IllegalStateException("Migration didn't properly handle RecordWidgetDataV2(com.raldato.plan.data.bean.RecordWidgetDataV2).\n"
                  + " Expected:\n" + _infoRecordWidgetDataV2 + "\n"
                  + " Found:\n" + _existingRecordWidgetDataV2);
        }
      }
    }, "8cbd87bac964bbb085efc39131d950d4", "b3bfa16abf815e4dca41e34a0b343740");
    // The on-disk name comes from the Room configuration, and the callback built above receives
    // the create, open and migrate events for that file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory supplied in the Room configuration creates the helper; the database file itself
    // is opened only when a readable or writable database is first requested.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Registers all six tables for change tracking; the maps are empty because there are no FTS
   * shadow tables and no views. A table left out of this list would not notify observers when it
   * is written.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "app_widget_plan_info","app_widget_plan_statistics","app_widget_current_user_info","app_widget_assets","app_widget_colors","RecordWidgetDataV2");
  }

  /**
   * Deletes every row from each of the six tables but keeps the schema and room_master_table.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries, since
    // the deletes and VACUUM below can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // If setTransactionSuccessful is not reached, for example because a DELETE throws,
      // endTransaction rolls all six deletes back together.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `app_widget_plan_info`");
      _db.execSQL("DELETE FROM `app_widget_plan_statistics`");
      _db.execSQL("DELETE FROM `app_widget_current_user_info`");
      _db.execSQL("DELETE FROM `app_widget_assets`");
      _db.execSQL("DELETE FROM `app_widget_colors`");
      _db.execSQL("DELETE FROM `RecordWidgetDataV2`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint copies logged changes into the main database file before VACUUM; the
      // cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when an outer transaction is
      // still open, as when clearAllTables is called from within another transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * The unsynchronized read returns an existing DAO without locking. The second null check inside
   * the lock stops two threads that both saw null from building two instances, so every call after
   * the first returns the same object.
   */
  @Override
  public AppWidgetDao appWidgetDao() {
    if (_appWidgetDao != null) {
      return _appWidgetDao;
    } else {
      synchronized(this) {
        if(_appWidgetDao == null) {
          _appWidgetDao = new AppWidgetDao_Impl(this);
        }
        return _appWidgetDao;
      }
    }
  }

  /**
   * Uses the same double-checked pattern as appWidgetDao and locks on the same instance, so the
   * first creations of the two DAOs are serialized.
   */
  @Override
  public RecordWidgetDataV2Dao recordWidgetDao() {
    if (_recordWidgetDataV2Dao != null) {
      return _recordWidgetDataV2Dao;
    } else {
      synchronized(this) {
        if(_recordWidgetDataV2Dao == null) {
          _recordWidgetDataV2Dao = new RecordWidgetDataV2Dao_Impl(this);
        }
        return _recordWidgetDataV2Dao;
      }
    }
  }
}
