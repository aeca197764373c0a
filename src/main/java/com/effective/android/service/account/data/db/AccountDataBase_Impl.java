/*
 * Implements the account database on Room with two tables, login_info and friend_user_info.
 * createOpenHelper plugs a RoomOpenHelper delegate into the SQLite open helper taken from the
 * configuration. That delegate creates, drops and checks the tables, and on open it stores the raw
 * database and starts the invalidation tracker that watches both tables. clearAllTables empties
 * both tables in one transaction and then compacts the file. The two DAO fields are shared, and
 * each DAO is built at most once via double-checked locking.
 */
package com.effective.android.service.account.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.effective.android.service.account.data.db.dao.LoginDao;
import com.effective.android.service.account.data.db.dao.LoginDao_Impl;
import com.effective.android.service.account.data.db.dao.UserInfoDao;
import com.effective.android.service.account.data.db.dao.UserInfoDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AccountDataBase_Impl extends AccountDataBase {
    /**
     * Volatile, so that a DAO assigned under the lock in a getter is seen fully built by threads
     * on the unlocked fast path.
     */
    private volatile LoginDao _loginDao;
    private volatile UserInfoDao _userInfoDao;

    /**
     * Deletes every row from both tables in one transaction; assertNotMainThread rejects calls
     * from the main thread.
     */
    public void clearAllTables() {
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `login_info`");
            _db.execSQL("DELETE FROM `friend_user_info`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction runs in finally, so a failed DELETE is rolled back instead of leaving
            // the transaction open; only a transaction marked successful commits.
            super.endTransaction();
            // A full WAL checkpoint moves pending log pages into the main file before VACUUM; the
            // cursor is closed at once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction
            // that wraps this call is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Watches only the two entity tables; there are no shadow tables or views, so both maps stay
     * empty.
     */
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "login_info", "friend_user_info");
    }

    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Delegate version 2 is the schema version; RoomOpenHelper compares the identity hash
        // stored in room_master_table with the first hash string and also accepts the second as a
        // legacy hash.
        RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {

            public void createAllTables(SupportSQLiteDatabase _db) {
                // Both tables use the text id as primary key and mark every column NOT NULL, so
                // each insert must supply every field.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `login_info` (`updateTime` INTEGER NOT NULL, `img` TEXT NOT NULL, `id` TEXT NOT NULL, `nickname` TEXT NOT NULL, `token` TEXT NOT NULL, `state` TEXT NOT NULL, `sex` TEXT NOT NULL, `birthday` TEXT NOT NULL, `phone` TEXT NOT NULL, `vip` INTEGER NOT NULL, `vipdate` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `friend_user_info` (`updateTime` INTEGER NOT NULL, `img` TEXT NOT NULL, `id` TEXT NOT NULL, `nickname` TEXT NOT NULL, `sex` TEXT NOT NULL, `birthday` TEXT NOT NULL, `phone` TEXT NOT NULL, PRIMARY KEY(`id`))");
                // The master table row holds the schema identity hash that later opens check
                // against.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2e9905e14ad6c1c6f67511a55fd3dc51')");
            }

            // Removes only the two entity tables; room_master_table is left in place.
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `login_info`");
                _db.execSQL("DROP TABLE IF EXISTS `friend_user_info`");
            }

            // Forwards creation to each registered callback in list order; a null list means none
            // were registered.
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (AccountDataBase_Impl.this.mCallbacks != null) {
                    int _size = AccountDataBase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) AccountDataBase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            public void onOpen(SupportSQLiteDatabase _db) {
                // Stores the opened database on the instance and starts change tracking on it
                // before any user callback runs.
                AccountDataBase_Impl.this.mDatabase = _db;
                AccountDataBase_Impl.this.internalInitInvalidationTracker(_db);
                if (AccountDataBase_Impl.this.mCallbacks != null) {
                    int _size = AccountDataBase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) AccountDataBase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Drops full-text-search sync triggers before a migration runs.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // After a migration, rebuilds the expected schema of each table and compares it with
            // what TableInfo.read finds. Any difference in column names, types, nullability or
            // primary-key position throws IllegalStateException, showing both versions.
            protected void validateMigration(SupportSQLiteDatabase _db) {
                HashMap<String, TableInfo.Column> _columnsLoginInfo = new HashMap<>(11);
                _columnsLoginInfo.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
                _columnsLoginInfo.put("img", new TableInfo.Column("img", "TEXT", true, 0));
                // The last argument is the position in the primary key: 1 makes id its only
                // column, while 0 means the column is not part of it.
                _columnsLoginInfo.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                _columnsLoginInfo.put("nickname", new TableInfo.Column("nickname", "TEXT", true, 0));
                _columnsLoginInfo.put("token", new TableInfo.Column("token", "TEXT", true, 0));
                _columnsLoginInfo.put("state", new TableInfo.Column("state", "TEXT", true, 0));
                _columnsLoginInfo.put("sex", new TableInfo.Column("sex", "TEXT", true, 0));
                _columnsLoginInfo.put("birthday", new TableInfo.Column("birthday", "TEXT", true, 0));
                _columnsLoginInfo.put("phone", new TableInfo.Column("phone", "TEXT", true, 0));
                _columnsLoginInfo.put("vip", new TableInfo.Column("vip", "INTEGER", true, 0));
                _columnsLoginInfo.put("vipdate", new TableInfo.Column("vipdate", "INTEGER", true, 0));
                // No foreign keys or indices are expected, so the database must also report none
                // for the tables to compare equal.
                TableInfo _infoLoginInfo = new TableInfo("login_info", _columnsLoginInfo, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo _existingLoginInfo = TableInfo.read(_db, "login_info");
                if (!_infoLoginInfo.equals(_existingLoginInfo)) {
                    throw new IllegalStateException("Migration didn't properly handle login_info(com.effective.android.service.account.data.db.entity.LoginInfoEntity).\n Expected:\n" + _infoLoginInfo + "\n Found:\n" + _existingLoginInfo);
                }
                // Same check for friend_user_info, which has no token, state, vip or vipdate
                // columns.
                HashMap<String, TableInfo.Column> _columnsFriendUserInfo = new HashMap<>(7);
                _columnsFriendUserInfo.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
                _columnsFriendUserInfo.put("img", new TableInfo.Column("img", "TEXT", true, 0));
                _columnsFriendUserInfo.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                _columnsFriendUserInfo.put("nickname", new TableInfo.Column("nickname", "TEXT", true, 0));
                _columnsFriendUserInfo.put("sex", new TableInfo.Column("sex", "TEXT", true, 0));
                _columnsFriendUserInfo.put("birthday", new TableInfo.Column("birthday", "TEXT", true, 0));
                _columnsFriendUserInfo.put("phone", new TableInfo.Column("phone", "TEXT", true, 0));
                TableInfo _infoFriendUserInfo = new TableInfo("friend_user_info", _columnsFriendUserInfo, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo _existingFriendUserInfo = TableInfo.read(_db, "friend_user_info");
                if (!_infoFriendUserInfo.equals(_existingFriendUserInfo)) {
                    throw new IllegalStateException("Migration didn't properly handle friend_user_info(com.effective.android.service.account.data.db.entity.FriendUserInfoEntity).\n Expected:\n" + _infoFriendUserInfo + "\n Found:\n" + _existingFriendUserInfo);
                }
            }
        }, "2e9905e14ad6c1c6f67511a55fd3dc51", "dedb729c2350e559dcd8031b3c438fba");
        // The built helper opens the file named in the configuration and routes its lifecycle
        // events through the delegate above.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    /**
     * Lazily builds one LoginDao per database: the unlocked read skips locking once the field is
     * set, and the second null check under the lock stops two racing threads from each creating
     * one.
     */
    public LoginDao getLoginDao() {
        if (this._loginDao != null) {
            return this._loginDao;
        }
        synchronized (this) {
            if (this._loginDao == null) {
                this._loginDao = new LoginDao_Impl(this);
            }
            return this._loginDao;
        }
    }

    /**
     * Same double-checked pattern as getLoginDao, applied to UserInfoDao.
     */
    public UserInfoDao getUserInfoDao() {
        if (this._userInfoDao != null) {
            return this._userInfoDao;
        }
        synchronized (this) {
            if (this._userInfoDao == null) {
                this._userInfoDao = new UserInfoDao_Impl(this);
            }
            return this._userInfoDao;
        }
    }
}
