/*
 * Defines the concrete user database on top of Room: it builds the SQLite open helper, registers
 * the tables for change tracking, wipes all data on request, and hands out one DAO per table
 * group. The open helper's delegate holds three schema tasks. It creates twelve tables plus their
 * indexes on a fresh file, drops them when Room rebuilds the schema, and after a migration checks
 * each live table against the expected layout, throwing on the first mismatch. onOpen stores the
 * connection and starts the invalidation tracker before any user callback runs. The DAO accessors
 * share the instance lock, and each builds its DAO once, on first use.
 */
package com.raldato.plan.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.raldato.plan.data.dao.GroupInfoDao;
import com.raldato.plan.data.dao.GroupInfoDao_Impl;
import com.raldato.plan.data.dao.LogInfoDao;
import com.raldato.plan.data.dao.LogInfoDao_Impl;
import com.raldato.plan.data.dao.PlanExtDao;
import com.raldato.plan.data.dao.PlanExtDao_Impl;
import com.raldato.plan.data.dao.PlanInfoDao;
import com.raldato.plan.data.dao.PlanInfoDao_Impl;
import com.raldato.plan.data.dao.PlanInviteInfoDao;
import com.raldato.plan.data.dao.PlanInviteInfoDao_Impl;
import com.raldato.plan.data.dao.PlanStatisticsDao;
import com.raldato.plan.data.dao.PlanStatisticsDao_Impl;
import com.raldato.plan.data.dao.RecordDao;
import com.raldato.plan.data.dao.RecordDao_Impl;
import com.raldato.plan.data.dao.RecordDraftDao;
import com.raldato.plan.data.dao.RecordDraftDao_Impl;
import com.raldato.plan.data.dao.RecordWidgetDataDao;
import com.raldato.plan.data.dao.RecordWidgetDataDao_Impl;
import com.raldato.plan.data.dao.RemindTimeDao;
import com.raldato.plan.data.dao.RemindTimeDao_Impl;
import com.raldato.plan.data.dao.SettingsDao;
import com.raldato.plan.data.dao.SettingsDao_User_Impl;
import com.raldato.plan.data.dao.UserInfoDao;
import com.raldato.plan.data.dao.UserInfoDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Subclass of Databases.UserDataBase.User that supplies the schema and DAO instances. The DAO
 * fields below are volatile, so the double-checked accessors can read them without the lock and
 * still see a fully built object.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class Databases_UserDataBase_User_Impl extends Databases.UserDataBase.User {
  // Stays null until userInfoDao is first called; after that it is never reassigned, so the same
  // UserInfoDao_Impl is returned for the life of this database object.
  private volatile UserInfoDao _userInfoDao;

  // Filled by settingsDao with a SettingsDao_User_Impl, the only DAO here whose implementation
  // class carries the User suffix.
  private volatile SettingsDao _settingsDao;

  // Cache for planInfoDao, set once under the instance lock.
  private volatile PlanInfoDao _planInfoDao;

  private volatile PlanStatisticsDao _planStatisticsDao;

  private volatile RecordDao _recordDao;

  private volatile RecordDraftDao _recordDraftDao;

  private volatile RemindTimeDao _remindTimeDao;

  private volatile PlanInviteInfoDao _planInviteInfoDao;

  private volatile PlanExtDao _planExtDao;

  private volatile GroupInfoDao _groupInfoDao;

  // Backing field for recordWidgetDao; the accessor name and the field name differ, but they refer
  // to the same RecordWidgetDataDao.
  private volatile RecordWidgetDataDao _recordWidgetDataDao;

  private volatile LogInfoDao _logInfoDao;

  // Builds the helper Room uses for every connection to this database. It wraps the delegate below
  // in a RoomOpenHelper, packs the context, file name and that callback into a
  // SupportSQLiteOpenHelper.Configuration, and lets the factory from the incoming configuration
  // create the helper. No database file is touched here; the callbacks run only when a connection
  // is first opened.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built with version 16, and the first hash string after it is the same
    // literal that createAllTables writes into room_master_table. RoomOpenHelper compares the
    // stored hash with this value on open, so the schema SQL, validateMigration and both copies of
    // the hash have to change together.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(16) {
      // Runs once, on a database that has no schema yet. Every table and index that
      // validateMigration expects must be created here with the same names, types, nullability and
      // key order, or the next migration check will fail.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Keyed by userId. The nullable TEXT columns map to fields that may be null, while sex,
        // state, vip and vipdate are NOT NULL INTEGERs, so rows need values for them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserInfo` (`userId` TEXT NOT NULL, `nickname` TEXT NOT NULL, `alias_in_plan` TEXT, `avatar` TEXT, `birthday` TEXT, `phone` TEXT, `sex` INTEGER NOT NULL, `state` INTEGER NOT NULL, `alias_in_group` TEXT, `vip` INTEGER NOT NULL, `vipdate` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `settings` (`id` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`id`))");
        // PlanInfo has 25 columns. score is its only nullable INTEGER, and that nullability has to
        // match the false notNull flag in validateMigration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PlanInfo` (`planId` TEXT NOT NULL, `title` TEXT, `type` INTEGER NOT NULL, `frequencyType` INTEGER NOT NULL, `frequency` INTEGER NOT NULL, `clockinTime` INTEGER NOT NULL, `creatorId` TEXT, `executorList` TEXT, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `isUpload` INTEGER NOT NULL, `attributes` TEXT, `assetId` TEXT, `tag_1` TEXT, `tag_2` TEXT, `hasNewTip` INTEGER NOT NULL, `defaultClockinText` TEXT, `defaultSendMoment` INTEGER NOT NULL, `multipleTimesClockInEnabled` INTEGER NOT NULL, `operationTimeToday` INTEGER NOT NULL, `operationTimeAll` INTEGER NOT NULL, `syncTime` INTEGER NOT NULL, `groupOrgId` TEXT, `reward` TEXT, `score` INTEGER, PRIMARY KEY(`planId`))");
        // Two plain, non-unique single-column indexes on PlanInfo. validateMigration looks them up
        // by these exact names, so renaming either one here alone makes the check throw.
        _db.execSQL("CREATE  INDEX `create_time_index` ON `PlanInfo` (`createTime`)");
        _db.execSQL("CREATE  INDEX `uid_index` ON `PlanInfo` (`creatorId`)");
        // Composite primary key: a row is unique per (planId, userId) pair, so one plan can have
        // statistics for many users, but only one row per user.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PlanStatistics` (`planId` TEXT NOT NULL, `userId` TEXT NOT NULL, `checkInNum` INTEGER NOT NULL, `checkInNumOfToday` INTEGER NOT NULL, `checkInNumOfWeek` INTEGER NOT NULL, `checkInNumOfMonth` INTEGER NOT NULL, `checkInFailNum` INTEGER NOT NULL, `checkInSeriesNum` INTEGER NOT NULL, `mostCheckInSeriesNum` INTEGER NOT NULL, `lastClockInTime` INTEGER NOT NULL, `lastClockInState` INTEGER NOT NULL, `checkInTimeOfWeek` INTEGER NOT NULL, `checkInTimeOfMonth` INTEGER NOT NULL, PRIMARY KEY(`planId`, `userId`))");
        // Record has three separate indexes, on planId, clockInDate and updateTime. Each is
        // created as its own statement below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Record` (`recordId` TEXT NOT NULL, `planId` TEXT, `userId` TEXT, `clockInDate` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `state` INTEGER NOT NULL, `attributes` TEXT, `zan` TEXT, `ping` TEXT, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`recordId`))");
        _db.execSQL("CREATE  INDEX `plan_id_index` ON `Record` (`planId`)");
        _db.execSQL("CREATE  INDEX `clockin_date_index` ON `Record` (`clockInDate`)");
        _db.execSQL("CREATE  INDEX `update_time_index` ON `Record` (`updateTime`)");
        // Keyed by planId alone, so each plan holds at most one draft row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RecordDraft` (`planId` TEXT NOT NULL, `content` TEXT, `imageList` TEXT, `audio` TEXT, `poi` TEXT, `timeClockDuration` INTEGER NOT NULL, `timeClockStartTime` INTEGER NOT NULL, `timeClockEndTime` INTEGER NOT NULL, PRIMARY KEY(`planId`))");
        // Every identifier is backtick-quoted, which lets a column named key serve as the primary
        // key even though KEY is an SQLite keyword.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RemindTime` (`key` TEXT NOT NULL, `planId` TEXT, `planName` TEXT, `planIcon` TEXT, `dayFrequency` TEXT, `hourTime` TEXT, `minuteTime` TEXT, `open` INTEGER NOT NULL, `eventId` INTEGER NOT NULL, `strong` INTEGER NOT NULL, `ta` INTEGER NOT NULL, PRIMARY KEY(`key`))");
        // Keyed by planId only, so a second invite row for the same plan collides on the primary
        // key no matter which userId it carries.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PlanInviteInfo` (`planId` TEXT NOT NULL, `userId` TEXT, `deal` TEXT, `type` INTEGER NOT NULL, PRIMARY KEY(`planId`))");
        // The two order columns use REAL affinity and are nullable. categoryId is a nullable
        // INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PlanExt` (`extPlanId` TEXT NOT NULL, `isClosed` INTEGER NOT NULL, `categoryId` INTEGER, `operationOrder` REAL, `operationTodayOrder` REAL, PRIMARY KEY(`extPlanId`))");
        // This index is on extPlanId, which is also the primary key column. validateMigration
        // expects it under this name.
        _db.execSQL("CREATE  INDEX `plan_ext_plan_id_index` ON `PlanExt` (`extPlanId`)");
        // create_time is stored as TEXT and indexed, so ordering by it through this index compares
        // strings, not numbers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GroupInfo` (`gid` TEXT NOT NULL, `title` TEXT, `icon` TEXT, `state` TEXT, `group_attributes` TEXT, `create_time` TEXT, `memberCount` INTEGER, PRIMARY KEY(`gid`))");
        _db.execSQL("CREATE  INDEX `group_create_time_index` ON `GroupInfo` (`create_time`)");
        // widgetId is an INTEGER primary key, so in SQLite it is the row's rowid. targetId is
        // required, and every record and user field may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RecordWidgetData` (`widgetId` INTEGER NOT NULL, `targetId` TEXT NOT NULL, `targetName` TEXT, `type` INTEGER NOT NULL, `recordId` TEXT, `recordContent` TEXT, `recordTime` TEXT, `recordImg` TEXT, `uid` TEXT, `userName` TEXT, `userImg` TEXT, PRIMARY KEY(`widgetId`))");
        // Keyed by createTime, so two log rows with the same createTime value cannot both be
        // stored under a plain insert.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LogInfo` (`createTime` INTEGER NOT NULL, `tag` TEXT NOT NULL, `message` TEXT NOT NULL, `status` INTEGER NOT NULL, PRIMARY KEY(`createTime`))");
        // Room's bookkeeping table. It is created last, after all entity tables exist.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id keeps exactly one row, so re-running this statement
        // overwrites the stored hash and never adds a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e9306d4f1dd0053a0a0a9deae853186b')");
      }

      // Drops the twelve entity tables, and their indexes go with them. room_master_table is left
      // in place. RoomOpenHelper calls this when it recreates the schema instead of migrating, and
      // follows it with createAllTables.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `UserInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `settings`");
        _db.execSQL("DROP TABLE IF EXISTS `PlanInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `PlanStatistics`");
        _db.execSQL("DROP TABLE IF EXISTS `Record`");
        _db.execSQL("DROP TABLE IF EXISTS `RecordDraft`");
        _db.execSQL("DROP TABLE IF EXISTS `RemindTime`");
        _db.execSQL("DROP TABLE IF EXISTS `PlanInviteInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `PlanExt`");
        _db.execSQL("DROP TABLE IF EXISTS `GroupInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `RecordWidgetData`");
        _db.execSQL("DROP TABLE IF EXISTS `LogInfo`");
      }

      // Forwards the first-creation event to every registered RoomDatabase.Callback, in list
      // order. mCallbacks is null when none were registered, so the loop is skipped.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // The order matters here: mDatabase is set and the invalidation tracker is initialized on
      // this connection before user onOpen callbacks run. That way a callback that queries or
      // writes already goes through an active tracker.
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

      // Removes any FTS sync triggers before migrations run. No table in this schema is FTS, and
      // onPostMigrate has no body.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Runs after migrations. For each table in creation order, it builds the expected TableInfo
      // from columns (name, type affinity, notNull, primary-key position), an empty foreign-key
      // set and the expected indexes. It then reads the live table with TableInfo.read and
      // compares. Example: if a migration left PlanInfo.score as INTEGER NOT NULL, the live column
      // has notNull=true while the expected one has false, so equals fails and an
      // IllegalStateException reports the expected and found layouts for PlanInfo.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The capacity of 11 matches the UserInfo column count; it only sizes the map.
        final HashMap<String, TableInfo.Column> _columnsUserInfo = new HashMap<String, TableInfo.Column>(11);
        // The last argument is the column's position in the primary key: 1 makes userId the first
        // and only key column, and 0 marks a column outside the key.
        _columnsUserInfo.put("userId", new TableInfo.Column("userId", "TEXT", true, 1));
        _columnsUserInfo.put("nickname", new TableInfo.Column("nickname", "TEXT", true, 0));
        _columnsUserInfo.put("alias_in_plan", new TableInfo.Column("alias_in_plan", "TEXT", false, 0));
        _columnsUserInfo.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0));
        _columnsUserInfo.put("birthday", new TableInfo.Column("birthday", "TEXT", false, 0));
        _columnsUserInfo.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
        _columnsUserInfo.put("sex", new TableInfo.Column("sex", "INTEGER", true, 0));
        _columnsUserInfo.put("state", new TableInfo.Column("state", "INTEGER", true, 0));
        _columnsUserInfo.put("alias_in_group", new TableInfo.Column("alias_in_group", "TEXT", false, 0));
        _columnsUserInfo.put("vip", new TableInfo.Column("vip", "INTEGER", true, 0));
        _columnsUserInfo.put("vipdate", new TableInfo.Column("vipdate", "INTEGER", true, 0));
        // No foreign keys are declared on any table, so every expected foreign-key set is empty
        // and the live table must have none either.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserInfo = new TableInfo("UserInfo", _columnsUserInfo, _foreignKeysUserInfo, _indicesUserInfo);
        final TableInfo _existingUserInfo = TableInfo.read(_db, "UserInfo");
        // The check fails on any difference in columns, nullability, affinity, key positions,
        // foreign keys or indexes. The exception stops the open, so the remaining tables are not
        // checked.
        if (!_infoUserInfo.equals(_existingUserInfo)) {
          throw new IllegalStateException("Migration didn't properly handle UserInfo(com.raldato.plan.data.bean.UserInfo).\n"
                  + " Expected:\n" + _infoUserInfo + "\n"
                  + " Found:\n" + _existingUserInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsSettings = new HashMap<String, TableInfo.Column>(2);
        _columnsSettings.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsSettings.put("value", new TableInfo.Column("value", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSettings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSettings = new TableInfo("settings", _columnsSettings, _foreignKeysSettings, _indicesSettings);
        final TableInfo _existingSettings = TableInfo.read(_db, "settings");
        if (!_infoSettings.equals(_existingSettings)) {
          throw new IllegalStateException("Migration didn't properly handle settings(com.raldato.plan.data.bean.Settings).\n"
                  + " Expected:\n" + _infoSettings + "\n"
                  + " Found:\n" + _existingSettings);
        }
        // 25 entries, one for each column in the PlanInfo CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsPlanInfo = new HashMap<String, TableInfo.Column>(25);
        _columnsPlanInfo.put("planId", new TableInfo.Column("planId", "TEXT", true, 1));
        _columnsPlanInfo.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsPlanInfo.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsPlanInfo.put("frequencyType", new TableInfo.Column("frequencyType", "INTEGER", true, 0));
        _columnsPlanInfo.put("frequency", new TableInfo.Column("frequency", "INTEGER", true, 0));
        _columnsPlanInfo.put("clockinTime", new TableInfo.Column("clockinTime", "INTEGER", true, 0));
        _columnsPlanInfo.put("creatorId", new TableInfo.Column("creatorId", "TEXT", false, 0));
        _columnsPlanInfo.put("executorList", new TableInfo.Column("executorList", "TEXT", false, 0));
        _columnsPlanInfo.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsPlanInfo.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
        _columnsPlanInfo.put("isUpload", new TableInfo.Column("isUpload", "INTEGER", true, 0));
        _columnsPlanInfo.put("attributes", new TableInfo.Column("attributes", "TEXT", false, 0));
        _columnsPlanInfo.put("assetId", new TableInfo.Column("assetId", "TEXT", false, 0));
        _columnsPlanInfo.put("tag_1", new TableInfo.Column("tag_1", "TEXT", false, 0));
        _columnsPlanInfo.put("tag_2", new TableInfo.Column("tag_2", "TEXT", false, 0));
        _columnsPlanInfo.put("hasNewTip", new TableInfo.Column("hasNewTip", "INTEGER", true, 0));
        _columnsPlanInfo.put("defaultClockinText", new TableInfo.Column("defaultClockinText", "TEXT", false, 0));
        _columnsPlanInfo.put("defaultSendMoment", new TableInfo.Column("defaultSendMoment", "INTEGER", true, 0));
        _columnsPlanInfo.put("multipleTimesClockInEnabled", new TableInfo.Column("multipleTimesClockInEnabled", "INTEGER", true, 0));
        _columnsPlanInfo.put("operationTimeToday", new TableInfo.Column("operationTimeToday", "INTEGER", true, 0));
        _columnsPlanInfo.put("operationTimeAll", new TableInfo.Column("operationTimeAll", "INTEGER", true, 0));
        _columnsPlanInfo.put("syncTime", new TableInfo.Column("syncTime", "INTEGER", true, 0));
        _columnsPlanInfo.put("groupOrgId", new TableInfo.Column("groupOrgId", "TEXT", false, 0));
        _columnsPlanInfo.put("reward", new TableInfo.Column("reward", "TEXT", false, 0));
        // Expected as nullable. A live score column declared NOT NULL fails the comparison.
        _columnsPlanInfo.put("score", new TableInfo.Column("score", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlanInfo = new HashSet<TableInfo.ForeignKey>(0);
        // The index set holds the two PlanInfo indexes. The false flag says they are not unique,
        // matching the CREATE INDEX statements, which have no UNIQUE.
        final HashSet<TableInfo.Index> _indicesPlanInfo = new HashSet<TableInfo.Index>(2);
        _indicesPlanInfo.add(new TableInfo.Index("create_time_index", false, Arrays.asList("createTime")));
        _indicesPlanInfo.add(new TableInfo.Index("uid_index", false, Arrays.asList("creatorId")));
        final TableInfo _infoPlanInfo = new TableInfo("PlanInfo", _columnsPlanInfo, _foreignKeysPlanInfo, _indicesPlanInfo);
        final TableInfo _existingPlanInfo = TableInfo.read(_db, "PlanInfo");
        if (!_infoPlanInfo.equals(_existingPlanInfo)) {
          throw new IllegalStateException("Migration didn't properly handle PlanInfo(com.raldato.plan.data.bean.PlanInfo).\n"
                  + " Expected:\n" + _infoPlanInfo + "\n"
                  + " Found:\n" + _existingPlanInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsPlanStatistics = new HashMap<String, TableInfo.Column>(13);
        _columnsPlanStatistics.put("planId", new TableInfo.Column("planId", "TEXT", true, 1));
        // userId is position 2 of the composite key. A live table keyed as (userId, planId) would
        // give swapped positions and fail the check.
        _columnsPlanStatistics.put("userId", new TableInfo.Column("userId", "TEXT", true, 2));
        _columnsPlanStatistics.put("checkInNum", new TableInfo.Column("checkInNum", "INTEGER", true, 0));
        _columnsPlanStatistics.put("checkInNumOfToday", new TableInfo.Column("checkInNumOfToday", "INTEGER", true, 0));
        _columnsPlanStatistics.put("checkInNumOfWeek", new TableInfo.Column("checkInNumOfWeek", "INTEGER", true, 0));
        _columnsPlanStatistics.put("checkInNumOfMonth", new TableInfo.Column("checkInNumOfMonth", "INTEGER", true, 0));
        _columnsPlanStatistics.put("checkInFailNum", new TableInfo.Column("checkInFailNum", "INTEGER", true, 0));
        _columnsPlanStatistics.put("checkInSeriesNum", new TableInfo.Column("checkInSeriesNum", "INTEGER", true, 0));
        _columnsPlanStatistics.put("mostCheckInSeriesNum", new TableInfo.Column("mostCheckInSeriesNum", "INTEGER", true, 0));
        _columnsPlanStatistics.put("lastClockInTime", new TableInfo.Column("lastClockInTime", "INTEGER", true, 0));
        _columnsPlanStatistics.put("lastClockInState", new TableInfo.Column("lastClockInState", "INTEGER", true, 0));
        _columnsPlanStatistics.put("checkInTimeOfWeek", new TableInfo.Column("checkInTimeOfWeek", "INTEGER", true, 0));
        _columnsPlanStatistics.put("checkInTimeOfMonth", new TableInfo.Column("checkInTimeOfMonth", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlanStatistics = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlanStatistics = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlanStatistics = new TableInfo("PlanStatistics", _columnsPlanStatistics, _foreignKeysPlanStatistics, _indicesPlanStatistics);
        final TableInfo _existingPlanStatistics = TableInfo.read(_db, "PlanStatistics");
        if (!_infoPlanStatistics.equals(_existingPlanStatistics)) {
          throw new IllegalStateException("Migration didn't properly handle PlanStatistics(com.raldato.plan.data.bean.PlanStatistics).\n"
                  + " Expected:\n" + _infoPlanStatistics + "\n"
                  + " Found:\n" + _existingPlanStatistics);
        }
        final HashMap<String, TableInfo.Column> _columnsRecord = new HashMap<String, TableInfo.Column>(10);
        _columnsRecord.put("recordId", new TableInfo.Column("recordId", "TEXT", true, 1));
        _columnsRecord.put("planId", new TableInfo.Column("planId", "TEXT", false, 0));
        _columnsRecord.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsRecord.put("clockInDate", new TableInfo.Column("clockInDate", "INTEGER", true, 0));
        _columnsRecord.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsRecord.put("state", new TableInfo.Column("state", "INTEGER", true, 0));
        _columnsRecord.put("attributes", new TableInfo.Column("attributes", "TEXT", false, 0));
        _columnsRecord.put("zan", new TableInfo.Column("zan", "TEXT", false, 0));
        _columnsRecord.put("ping", new TableInfo.Column("ping", "TEXT", false, 0));
        _columnsRecord.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecord = new HashSet<TableInfo.ForeignKey>(0);
        // All three Record indexes are expected, each over one column.
        final HashSet<TableInfo.Index> _indicesRecord = new HashSet<TableInfo.Index>(3);
        _indicesRecord.add(new TableInfo.Index("plan_id_index", false, Arrays.asList("planId")));
        _indicesRecord.add(new TableInfo.Index("clockin_date_index", false, Arrays.asList("clockInDate")));
        _indicesRecord.add(new TableInfo.Index("update_time_index", false, Arrays.asList("updateTime")));
        final TableInfo _infoRecord = new TableInfo("Record", _columnsRecord, _foreignKeysRecord, _indicesRecord);
        final TableInfo _existingRecord = TableInfo.read(_db, "Record");
        if (!_infoRecord.equals(_existingRecord)) {
          throw new IllegalStateException("Migration didn't properly handle Record(com.raldato.plan.data.bean.Record).\n"
                  + " Expected:\n" + _infoRecord + "\n"
                  + " Found:\n" + _existingRecord);
        }
        final HashMap<String, TableInfo.Column> _columnsRecordDraft = new HashMap<String, TableInfo.Column>(8);
        _columnsRecordDraft.put("planId", new TableInfo.Column("planId", "TEXT", true, 1));
        _columnsRecordDraft.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsRecordDraft.put("imageList", new TableInfo.Column("imageList", "TEXT", false, 0));
        _columnsRecordDraft.put("audio", new TableInfo.Column("audio", "TEXT", false, 0));
        _columnsRecordDraft.put("poi", new TableInfo.Column("poi", "TEXT", false, 0));
        // The three timer columns are required integers, so a migrated RecordDraft must declare
        // them NOT NULL.
        _columnsRecordDraft.put("timeClockDuration", new TableInfo.Column("timeClockDuration", "INTEGER", true, 0));
        _columnsRecordDraft.put("timeClockStartTime", new TableInfo.Column("timeClockStartTime", "INTEGER", true, 0));
        _columnsRecordDraft.put("timeClockEndTime", new TableInfo.Column("timeClockEndTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecordDraft = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecordDraft = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecordDraft = new TableInfo("RecordDraft", _columnsRecordDraft, _foreignKeysRecordDraft, _indicesRecordDraft);
        final TableInfo _existingRecordDraft = TableInfo.read(_db, "RecordDraft");
        if (!_infoRecordDraft.equals(_existingRecordDraft)) {
          throw new IllegalStateException("Migration didn't properly handle RecordDraft(com.raldato.plan.data.bean.RecordDraft).\n"
                  + " Expected:\n" + _infoRecordDraft + "\n"
                  + " Found:\n" + _existingRecordDraft);
        }
        final HashMap<String, TableInfo.Column> _columnsRemindTime = new HashMap<String, TableInfo.Column>(11);
        // The expected key column is named key, matching the quoted identifier used at creation.
        _columnsRemindTime.put("key", new TableInfo.Column("key", "TEXT", true, 1));
        _columnsRemindTime.put("planId", new TableInfo.Column("planId", "TEXT", false, 0));
        _columnsRemindTime.put("planName", new TableInfo.Column("planName", "TEXT", false, 0));
        _columnsRemindTime.put("planIcon", new TableInfo.Column("planIcon", "TEXT", false, 0));
        _columnsRemindTime.put("dayFrequency", new TableInfo.Column("dayFrequency", "TEXT", false, 0));
        _columnsRemindTime.put("hourTime", new TableInfo.Column("hourTime", "TEXT", false, 0));
        _columnsRemindTime.put("minuteTime", new TableInfo.Column("minuteTime", "TEXT", false, 0));
        _columnsRemindTime.put("open", new TableInfo.Column("open", "INTEGER", true, 0));
        _columnsRemindTime.put("eventId", new TableInfo.Column("eventId", "INTEGER", true, 0));
        _columnsRemindTime.put("strong", new TableInfo.Column("strong", "INTEGER", true, 0));
        _columnsRemindTime.put("ta", new TableInfo.Column("ta", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRemindTime = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRemindTime = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRemindTime = new TableInfo("RemindTime", _columnsRemindTime, _foreignKeysRemindTime, _indicesRemindTime);
        final TableInfo _existingRemindTime = TableInfo.read(_db, "RemindTime");
        if (!_infoRemindTime.equals(_existingRemindTime)) {
          throw new IllegalStateException("Migration didn't properly handle RemindTime(com.raldato.plan.data.bean.RemindTime).\n"
                  + " Expected:\n" + _infoRemindTime + "\n"
                  + " Found:\n" + _existingRemindTime);
        }
        final HashMap<String, TableInfo.Column> _columnsPlanInviteInfo = new HashMap<String, TableInfo.Column>(4);
        _columnsPlanInviteInfo.put("planId", new TableInfo.Column("planId", "TEXT", true, 1));
        _columnsPlanInviteInfo.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsPlanInviteInfo.put("deal", new TableInfo.Column("deal", "TEXT", false, 0));
        _columnsPlanInviteInfo.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlanInviteInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlanInviteInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlanInviteInfo = new TableInfo("PlanInviteInfo", _columnsPlanInviteInfo, _foreignKeysPlanInviteInfo, _indicesPlanInviteInfo);
        final TableInfo _existingPlanInviteInfo = TableInfo.read(_db, "PlanInviteInfo");
        if (!_infoPlanInviteInfo.equals(_existingPlanInviteInfo)) {
          throw new IllegalStateException("Migration didn't properly handle PlanInviteInfo(com.raldato.plan.data.bean.PlanInviteInfo).\n"
                  + " Expected:\n" + _infoPlanInviteInfo + "\n"
                  + " Found:\n" + _existingPlanInviteInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsPlanExt = new HashMap<String, TableInfo.Column>(5);
        _columnsPlanExt.put("extPlanId", new TableInfo.Column("extPlanId", "TEXT", true, 1));
        _columnsPlanExt.put("isClosed", new TableInfo.Column("isClosed", "INTEGER", true, 0));
        _columnsPlanExt.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", false, 0));
        // Both order columns are expected with REAL affinity; an INTEGER declaration in the live
        // table fails the check.
        _columnsPlanExt.put("operationOrder", new TableInfo.Column("operationOrder", "REAL", false, 0));
        _columnsPlanExt.put("operationTodayOrder", new TableInfo.Column("operationTodayOrder", "REAL", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlanExt = new HashSet<TableInfo.ForeignKey>(0);
        // The only expected PlanExt index, over the primary key column extPlanId.
        final HashSet<TableInfo.Index> _indicesPlanExt = new HashSet<TableInfo.Index>(1);
        _indicesPlanExt.add(new TableInfo.Index("plan_ext_plan_id_index", false, Arrays.asList("extPlanId")));
        final TableInfo _infoPlanExt = new TableInfo("PlanExt", _columnsPlanExt, _foreignKeysPlanExt, _indicesPlanExt);
        final TableInfo _existingPlanExt = TableInfo.read(_db, "PlanExt");
        if (!_infoPlanExt.equals(_existingPlanExt)) {
          throw new IllegalStateException("Migration didn't properly handle PlanExt(com.raldato.plan.data.bean.PlanExt).\n"
                  + " Expected:\n" + _infoPlanExt + "\n"
                  + " Found:\n" + _existingPlanExt);
        }
        final HashMap<String, TableInfo.Column> _columnsGroupInfo = new HashMap<String, TableInfo.Column>(7);
        _columnsGroupInfo.put("gid", new TableInfo.Column("gid", "TEXT", true, 1));
        _columnsGroupInfo.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsGroupInfo.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
        _columnsGroupInfo.put("state", new TableInfo.Column("state", "TEXT", false, 0));
        _columnsGroupInfo.put("group_attributes", new TableInfo.Column("group_attributes", "TEXT", false, 0));
        _columnsGroupInfo.put("create_time", new TableInfo.Column("create_time", "TEXT", false, 0));
        // memberCount is the one nullable INTEGER in GroupInfo; state and create_time are expected
        // as TEXT.
        _columnsGroupInfo.put("memberCount", new TableInfo.Column("memberCount", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGroupInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGroupInfo = new HashSet<TableInfo.Index>(1);
        // The index must cover create_time, the TEXT column, and not memberCount or any other
        // field.
        _indicesGroupInfo.add(new TableInfo.Index("group_create_time_index", false, Arrays.asList("create_time")));
        final TableInfo _infoGroupInfo = new TableInfo("GroupInfo", _columnsGroupInfo, _foreignKeysGroupInfo, _indicesGroupInfo);
        final TableInfo _existingGroupInfo = TableInfo.read(_db, "GroupInfo");
        if (!_infoGroupInfo.equals(_existingGroupInfo)) {
          throw new IllegalStateException("Migration didn't properly handle GroupInfo(com.raldato.plan.data.bean.team.GroupInfo).\n"
                  + " Expected:\n" + _infoGroupInfo + "\n"
                  + " Found:\n" + _existingGroupInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsRecordWidgetData = new HashMap<String, TableInfo.Column>(11);
        // widgetId is the key, and targetId is the only other required TEXT column.
        _columnsRecordWidgetData.put("widgetId", new TableInfo.Column("widgetId", "INTEGER", true, 1));
        _columnsRecordWidgetData.put("targetId", new TableInfo.Column("targetId", "TEXT", true, 0));
        _columnsRecordWidgetData.put("targetName", new TableInfo.Column("targetName", "TEXT", false, 0));
        _columnsRecordWidgetData.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsRecordWidgetData.put("recordId", new TableInfo.Column("recordId", "TEXT", false, 0));
        _columnsRecordWidgetData.put("recordContent", new TableInfo.Column("recordContent", "TEXT", false, 0));
        _columnsRecordWidgetData.put("recordTime", new TableInfo.Column("recordTime", "TEXT", false, 0));
        _columnsRecordWidgetData.put("recordImg", new TableInfo.Column("recordImg", "TEXT", false, 0));
        _columnsRecordWidgetData.put("uid", new TableInfo.Column("uid", "TEXT", false, 0));
        _columnsRecordWidgetData.put("userName", new TableInfo.Column("userName", "TEXT", false, 0));
        _columnsRecordWidgetData.put("userImg", new TableInfo.Column("userImg", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecordWidgetData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecordWidgetData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecordWidgetData = new TableInfo("RecordWidgetData", _columnsRecordWidgetData, _foreignKeysRecordWidgetData, _indicesRecordWidgetData);
        final TableInfo _existingRecordWidgetData = TableInfo.read(_db, "RecordWidgetData");
        if (!_infoRecordWidgetData.equals(_existingRecordWidgetData)) {
          throw new IllegalStateException("Migration didn't properly handle RecordWidgetData(com.raldato.plan.data.bean.RecordWidgetData).\n"
                  + " Expected:\n" + _infoRecordWidgetData + "\n"
                  + " Found:\n" + _existingRecordWidgetData);
        }
        final HashMap<String, TableInfo.Column> _columnsLogInfo = new HashMap<String, TableInfo.Column>(4);
        // createTime is the whole primary key of LogInfo, and tag and message are both required.
        _columnsLogInfo.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 1));
        _columnsLogInfo.put("tag", new TableInfo.Column("tag", "TEXT", true, 0));
        _columnsLogInfo.put("message", new TableInfo.Column("message", "TEXT", true, 0));
        _columnsLogInfo.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLogInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLogInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLogInfo = new TableInfo("LogInfo", _columnsLogInfo, _foreignKeysLogInfo, _indicesLogInfo);
        final TableInfo _existingLogInfo = TableInfo.read(_db, "LogInfo");
        // This is the last table checked. If it passes, validateMigration returns normally and the
        // open continues.
        if (!_infoLogInfo.equals(_existingLogInfo)) {
          throw new IllegalStateException("Migration didn't properly handle LogInfo(com.raldato.plan.data.bean.LogInfo).\n"
                  + " Expected:\n" + _infoLogInfo + "\n"
                  + " Found:\n" + _existingLogInfo);
        }
      }
    }, "e9306d4f1dd0053a0a0a9deae853186b", "360380762ce85f70e4a09654648bfc41");
    // Carries the context, the file name and the callback to the factory. A null name gives an
    // in-memory database under SupportSQLiteOpenHelper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the database configuration, so the SQLite implementation behind the
    // helper is chosen by whoever built that configuration.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the twelve tables whose changes observers can watch. The shadow-table and view maps are
  // empty because the schema has no FTS tables and no views. Each name must match the table name
  // used in the SQL, or changes to that table will not be tracked under it.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "UserInfo","settings","PlanInfo","PlanStatistics","Record","RecordDraft","RemindTime","PlanInviteInfo","PlanExt","GroupInfo","RecordWidgetData","LogInfo");
  }

  // Deletes every row from the twelve tables but keeps the schema and room_master_table.
  // assertNotMainThread rejects calls from the main thread under Room's default settings. All
  // deletes run in one transaction, so either every table is emptied or, if a statement throws,
  // none is.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    // Getting the writable database opens the file if needed, which can trigger createAllTables or
    // a migration and its validation before any delete runs.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction goes through RoomDatabase rather than _db directly, so when it ends,
      // Room's endTransaction can let the invalidation tracker pick up the deletions.
      super.beginTransaction();
      // No foreign keys exist, so the order of these deletes has no constraint effect.
      _db.execSQL("DELETE FROM `UserInfo`");
      _db.execSQL("DELETE FROM `settings`");
      _db.execSQL("DELETE FROM `PlanInfo`");
      _db.execSQL("DELETE FROM `PlanStatistics`");
      _db.execSQL("DELETE FROM `Record`");
      _db.execSQL("DELETE FROM `RecordDraft`");
      _db.execSQL("DELETE FROM `RemindTime`");
      _db.execSQL("DELETE FROM `PlanInviteInfo`");
      _db.execSQL("DELETE FROM `PlanExt`");
      _db.execSQL("DELETE FROM `GroupInfo`");
      _db.execSQL("DELETE FROM `RecordWidgetData`");
      _db.execSQL("DELETE FROM `LogInfo`");
      // Without this call, endTransaction rolls back all twelve deletes.
      super.setTransactionSuccessful();
    } finally {
      // Runs on both success and failure, so the transaction is always closed before the cleanup
      // steps below.
      super.endTransaction();
      // A full WAL checkpoint moves logged pages into the main file. The returned cursor is closed
      // at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM is skipped when the caller still holds an outer transaction, since SQLite refuses
      // to VACUUM inside one. On the normal path it shrinks the file after the deletes.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked lazy creation: the fast path reads the volatile field without locking.
  // Otherwise it locks on this database object and checks again. Example: threads A and B both see
  // null; A takes the lock and creates the DAO; B enters afterwards, finds it set and returns A's
  // instance, so only one UserInfoDao_Impl ever exists.
  @Override
  public UserInfoDao userInfoDao() {
    if (_userInfoDao != null) {
      return _userInfoDao;
    } else {
      // The lock is the database instance itself, shared by all twelve accessors, so two different
      // DAOs being created at once still wait on each other.
      synchronized(this) {
        if(_userInfoDao == null) {
          _userInfoDao = new UserInfoDao_Impl(this);
        }
        return _userInfoDao;
      }
    }
  }

  // Same once-only creation as userInfoDao, but the object built is a SettingsDao_User_Impl.
  @Override
  public SettingsDao settingsDao() {
    if (_settingsDao != null) {
      return _settingsDao;
    } else {
      synchronized(this) {
        if(_settingsDao == null) {
          _settingsDao = new SettingsDao_User_Impl(this);
        }
        return _settingsDao;
      }
    }
  }

  // Each DAO is constructed with this database, so all of them share its open helper and
  // invalidation tracker.
  @Override
  public PlanInfoDao planInfoDao() {
    if (_planInfoDao != null) {
      return _planInfoDao;
    } else {
      synchronized(this) {
        if(_planInfoDao == null) {
          _planInfoDao = new PlanInfoDao_Impl(this);
        }
        return _planInfoDao;
      }
    }
  }

  // Lazily builds the single PlanStatisticsDao_Impl, using the same lock and re-check.
  @Override
  public PlanStatisticsDao planStatisticsDao() {
    if (_planStatisticsDao != null) {
      return _planStatisticsDao;
    } else {
      synchronized(this) {
        if(_planStatisticsDao == null) {
          _planStatisticsDao = new PlanStatisticsDao_Impl(this);
        }
        return _planStatisticsDao;
      }
    }
  }

  // The re-check inside the lock matters: without it, a thread that waited on the lock would build
  // a second RecordDao_Impl and replace the first.
  @Override
  public RecordDao recordDao() {
    if (_recordDao != null) {
      return _recordDao;
    } else {
      synchronized(this) {
        if(_recordDao == null) {
          _recordDao = new RecordDao_Impl(this);
        }
        return _recordDao;
      }
    }
  }

  // Returns the one RecordDraftDao_Impl, creating it on first call.
  @Override
  public RecordDraftDao recordDraftDao() {
    if (_recordDraftDao != null) {
      return _recordDraftDao;
    } else {
      synchronized(this) {
        if(_recordDraftDao == null) {
          _recordDraftDao = new RecordDraftDao_Impl(this);
        }
        return _recordDraftDao;
      }
    }
  }

  // Same pattern, holding the RemindTimeDao_Impl.
  @Override
  public RemindTimeDao remindTimeDao() {
    if (_remindTimeDao != null) {
      return _remindTimeDao;
    } else {
      synchronized(this) {
        if(_remindTimeDao == null) {
          _remindTimeDao = new RemindTimeDao_Impl(this);
        }
        return _remindTimeDao;
      }
    }
  }

  // Builds the PlanInviteInfoDao_Impl once; later calls return the cached field without locking.
  @Override
  public PlanInviteInfoDao planInviteInfoDao() {
    if (_planInviteInfoDao != null) {
      return _planInviteInfoDao;
    } else {
      synchronized(this) {
        if(_planInviteInfoDao == null) {
          _planInviteInfoDao = new PlanInviteInfoDao_Impl(this);
        }
        return _planInviteInfoDao;
      }
    }
  }

  // Returns the cached PlanExtDao_Impl, creating it under the instance lock the first time.
  @Override
  public PlanExtDao planExtDao() {
    if (_planExtDao != null) {
      return _planExtDao;
    } else {
      synchronized(this) {
        if(_planExtDao == null) {
          _planExtDao = new PlanExtDao_Impl(this);
        }
        return _planExtDao;
      }
    }
  }

  // Same lazy single-instance pattern, this time for GroupInfoDao_Impl.
  @Override
  public GroupInfoDao groupInfoDao() {
    if (_groupInfoDao != null) {
      return _groupInfoDao;
    } else {
      synchronized(this) {
        if(_groupInfoDao == null) {
          _groupInfoDao = new GroupInfoDao_Impl(this);
        }
        return _groupInfoDao;
      }
    }
  }

  // The method name omits Data, but it returns the RecordWidgetDataDao stored in
  // _recordWidgetDataDao.
  @Override
  public RecordWidgetDataDao recordWidgetDao() {
    if (_recordWidgetDataDao != null) {
      return _recordWidgetDataDao;
    } else {
      synchronized(this) {
        if(_recordWidgetDataDao == null) {
          _recordWidgetDataDao = new RecordWidgetDataDao_Impl(this);
        }
        return _recordWidgetDataDao;
      }
    }
  }

  // This is the last accessor; it creates LogInfoDao_Impl once and returns that same instance
  // afterwards.
  @Override
  public LogInfoDao logInfoDao() {
    if (_logInfoDao != null) {
      return _logInfoDao;
    } else {
      synchronized(this) {
        if(_logInfoDao == null) {
          _logInfoDao = new LogInfoDao_Impl(this);
        }
        return _logInfoDao;
      }
    }
  }
}
