/*
 * Defines the Room database stored in account.db, which holds the login_info and friend_user_info
 * tables and hands out their DAOs. It is at version 2, and the single migration adds the vip
 * columns to login_info. initDataBase must run once before anything reads instance, and callers
 * then reach the tables through instance.getLoginDao() or instance.getUserInfoDao().
 */
package com.effective.android.service.account.data.db

import android.app.Application
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.effective.android.service.account.data.db.dao.LoginDao
import com.effective.android.service.account.data.db.dao.UserInfoDao
import com.effective.android.service.account.data.db.entity.FriendUserInfoEntity
import com.effective.android.service.account.data.db.entity.LoginInfoEntity

/**
 * The version must equal the end of the last registered migration, otherwise Room throws when it
 * opens an older file without a migration path.
 */
@Database(entities = [LoginInfoEntity::class, FriendUserInfoEntity::class], version = 2)
abstract class AccountDataBase : RoomDatabase() {
    abstract fun getLoginDao(): LoginDao
    abstract fun getUserInfoDao(): UserInfoDao

    companion object {

        // 数据库的所有变更
        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                //升级涉及到的操作，实质就是执行相应sql语句
                database.execSQL("ALTER TABLE login_info ADD COLUMN vip INTEGER default 0 NOT NULL")
                // Both columns are NOT NULL with default 0, so existing rows get 0, matching the
                // Kotlin defaults in LoginInfoEntity that Room checks against.
                database.execSQL("ALTER TABLE login_info ADD COLUMN vipdate INTEGER default 0 NOT NULL")
            }
        }

        /**
         * Reading this before initDataBase throws UninitializedPropertyAccessException.
         */
        lateinit var instance: AccountDataBase

        fun initDataBase(application: Application) {
            // allowMainThreadQueries is needed because the DAO methods are plain blocking calls
            // that may run on the UI thread.
            val createDb = Room.databaseBuilder(application, AccountDataBase::class.java, "account.db").allowMainThreadQueries()
            //添加升级策略
            migrations?.let {
                createDb.addMigrations(*it)
            }
            instance = createDb.build()
        }

        val migrations: Array<Migration>?
            get() = arrayOf(MIGRATION_1_2)

    }
}
