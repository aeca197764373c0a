/*
 * Builds and holds the app's Room databases: a settings-only store, a per-user store whose file is
 * named after the user id, and a store for home-screen widget data. Each concrete class extends
 * BaseDatabase, may override the migrations getter, and calls open with its @Database class and
 * file name. open must run before execSQL or any DAO access through database. Room chains the
 * Migration objects from the on-disk version up to the declared version. If no chain exists, the
 * builder falls back to dropping and recreating the tables.
 */
package com.raldato.plan.data

import android.content.Context
import android.util.Log
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.raldato.plan.data.bean.LogInfo
import com.raldato.plan.data.bean.PlanExt
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.PlanInviteInfo
import com.raldato.plan.data.bean.PlanStatistics
import com.raldato.plan.data.bean.Record
import com.raldato.plan.data.bean.RecordDraft
import com.raldato.plan.data.bean.RecordWidgetData
import com.raldato.plan.data.bean.RecordWidgetDataV2
import com.raldato.plan.data.bean.RemindTime
import com.raldato.plan.data.bean.Settings
import com.raldato.plan.data.bean.UserInfo
import com.raldato.plan.data.bean.appwidget.AppWidgetAssets
import com.raldato.plan.data.bean.appwidget.AppWidgetColors
import com.raldato.plan.data.bean.appwidget.AppWidgetPlanInfo
import com.raldato.plan.data.bean.appwidget.AppWidgetPlanStatistics
import com.raldato.plan.data.bean.appwidget.AppWidgetUserInfo
import com.raldato.plan.data.bean.team.GroupInfo
import com.raldato.plan.data.dao.AppWidgetDao
import com.raldato.plan.data.dao.GroupInfoDao
import com.raldato.plan.data.dao.LogInfoDao
import com.raldato.plan.data.dao.PlanExtDao
import com.raldato.plan.data.dao.PlanInfoDao
import com.raldato.plan.data.dao.PlanInviteInfoDao
import com.raldato.plan.data.dao.PlanStatisticsDao
import com.raldato.plan.data.dao.RecordDao
import com.raldato.plan.data.dao.RecordDraftDao
import com.raldato.plan.data.dao.RecordWidgetDataDao
import com.raldato.plan.data.dao.RecordWidgetDataV2Dao
import com.raldato.plan.data.dao.RemindTimeDao
import com.raldato.plan.data.dao.SettingsDao
import com.raldato.plan.data.dao.UserInfoDao

object Databases {

    /**
     * Pairs the Context used for building with one RoomDatabase reference. The reference is null
     * until open runs and is replaced by every later open call.
     */
    open class BaseDatabase(private val context: Context) {

        /**
         * Typed as the base RoomDatabase, so reaching a DAO needs the concrete class that was
         * passed to open, such as Home, User or AppWidgetRoom.
         */
        open var database: RoomDatabase? = null

        /**
         * Does nothing until open() has set database. Any Throwable from the statement is
         * logged and swallowed, so callers cannot tell whether it ran.
         */
        fun execSQL(sql: String?, vararg bindArgs: Any?) {
            // The lambda returns either Unit from execSQL or the Int from Log.e, never null. The
            // elvis branch therefore fires only when database is still null.
            database?.let {
                try {
                    // Going through openHelper.writableDatabase opens the file if Room has not
                    // done so yet, and that is also when pending migrations run. bindArgs is
                    // passed on as the array that the vararg collected.
                    it.openHelper.writableDatabase.execSQL(sql, bindArgs)
                } catch (e: Throwable) {
                    Log.e("Databases", "execSQL failed", e)
                }
            } ?: Log.w("Databases", "execSQL called before open()")
        }

        /**
         * Null here makes open add no migrations. With the destructive fallback set, any version
         * change on such a database drops and recreates its tables instead of keeping rows.
         */
        open val migrations: Array<Migration>?
            get() = null

        /**
         * Builds a fresh instance on each call and stores it. Room defers creating or migrating
         * the file until the first access, so schema errors surface on first use, not here.
         * allowMainThreadQueries lifts Room's check that otherwise throws when a query runs on the
         * main thread.
         */
        fun open(clazz: Class<out RoomDatabase>, name: String) {
            database =
                Room.databaseBuilder(context, clazz, name).apply {
                    // The spread operator turns the subclass array into the vararg that
                    // addMigrations expects. The null default from BaseDatabase skips this call
                    // entirely.
                    migrations?.let {
                        addMigrations(
                            *it
                        )
                    }
                }.addMigrations().fallbackToDestructiveMigration()
                    .allowMainThreadQueries()
                    .build()
        }

    }

    /**
     * Room selects migrations by their start and end versions. A file at version 1 opened as User
     * (version 16) runs this object first and then every later step in order, up to 15→16.
     */
    val MIGRATION_1_2 = object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE PlanInfo ADD COLUMN defaultClockinText TEXT")
            // SQLite rejects adding a NOT NULL column without a default. Each such column here and
            // below therefore carries default 0, which rows already present take on.
            database.execSQL("ALTER TABLE PlanInfo ADD COLUMN defaultSendMoment INTEGER default 0 NOT NULL")
        }
    }

    val MIGRATION_2_3 = object : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE Record Add COLUMN zan TEXT")
            database.execSQL("ALTER TABLE Record Add COLUMN ping TEXT")
            database.execSQL("ALTER TABLE Record Add COLUMN updateTime INTEGER default 0 NOT NULL")
            // These index names and columns have to agree with the Record entity's declared
            // indices. Room compares the migrated table with its expected schema and throws on any
            // mismatch.
            database.execSQL("CREATE INDEX `clockin_date_index` ON `Record` (`clockInDate`)")
            database.execSQL("CREATE INDEX `update_time_index` ON `Record` (`updateTime`)")
            // All three additions use default 0. Existing plans and reminders read back 0 for the
            // new counters and flags until they are written again.
            database.execSQL("ALTER TABLE PlanInfo  ADD COLUMN operationTimeToday INTEGER default 0 NOT NULL")
            database.execSQL("ALTER TABLE PlanInfo  ADD COLUMN operationTimeAll INTEGER default 0 NOT NULL")
            database.execSQL("ALTER TABLE RemindTime  ADD COLUMN strong INTEGER default 0 NOT NULL")
        }
    }

    val MIGRATION_3_4 = object : Migration(3, 4) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE RemindTime  ADD COLUMN ta INTEGER default 0 NOT NULL")
            database.execSQL("ALTER TABLE PlanInfo  ADD COLUMN syncTime INTEGER default 0 NOT NULL")
        }
    }

    val MIGRATION_4_5 = object : Migration(4, 5) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Creates the table with extPlanId as the primary key and adds a separately named
            // index on the same column. Both have to match what the PlanExt entity declares.
            database.execSQL("CREATE TABLE IF NOT EXISTS `PlanExt` (`extPlanId` TEXT NOT NULL, `isClosed` INTEGER default 0 NOT NULL, PRIMARY KEY(`extPlanId`))")
            database.execSQL("CREATE INDEX `plan_ext_plan_id_index` ON `PlanExt` (`extPlanId`)")
            database.execSQL("ALTER TABLE UserInfo ADD COLUMN alias_in_plan TEXT")
        }
    }

    val MIGRATION_5_6 = object : Migration(5, 6) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE PlanInfo ADD COLUMN multipleTimesClockInEnabled INTEGER default 0 NOT NULL")
            database.execSQL("ALTER TABLE PlanStatistics ADD COLUMN checkInNumOfToday INTEGER default 0 NOT NULL")
        }
    }

    val MIGRATION_6_7 = object : Migration(6, 7) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // categoryId is added without NOT NULL or a default, so rows migrated from version 6
            // hold null in it.
            database.execSQL("ALTER TABLE PlanExt ADD COLUMN categoryId INTEGER")
            database.execSQL("ALTER TABLE PlanStatistics ADD COLUMN lastClockInState INTEGER default 0 NOT NULL")
            database.execSQL("ALTER TABLE PlanStatistics ADD COLUMN checkInTimeOfWeek INTEGER default 0 NOT NULL")
            database.execSQL("ALTER TABLE PlanStatistics ADD COLUMN checkInTimeOfMonth INTEGER default 0 NOT NULL")
        }
    }

    val MIGRATION_7_8 = object : Migration(7, 8) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE PlanInfo ADD COLUMN groupOrgId TEXT")
            // IF NOT EXISTS lets this run even when a GroupInfo table is already present, leaving
            // that table as it is. The create_time index below is added to the table either way.
            database.execSQL("CREATE TABLE IF NOT EXISTS `GroupInfo` (`gid` TEXT NOT NULL, `title` TEXT, `icon` TEXT,`state` TEXT,`group_attributes` TEXT,`create_time`TEXT, `memberCount`INTEGER,PRIMARY KEY(`gid`))")
            database.execSQL("CREATE INDEX `group_create_time_index` ON `GroupInfo` (`create_time`)")
            database.execSQL("ALTER TABLE PlanInviteInfo ADD COLUMN type INTEGER default 0 NOT NULL")
            database.execSQL("ALTER TABLE UserInfo ADD COLUMN alias_in_group TEXT")
        }
    }

    val MIGRATION_8_9 = object : Migration(8, 9) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE RecordDraft ADD COLUMN audio TEXT")
        }
    }

    val MIGRATION_9_10 = object : Migration(9, 10) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE UserInfo ADD COLUMN vip INTEGER default 0 NOT NULL")
            database.execSQL("ALTER TABLE UserInfo ADD COLUMN vipdate INTEGER default 0 NOT NULL")
        }
    }

    val MIGRATION_10_11 = object : Migration(10, 11) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // REAL with no default leaves operationOrder null on every PlanExt row that existed
            // before version 11.
            database.execSQL("ALTER TABLE PlanExt ADD COLUMN operationOrder REAL")
        }
    }

    val MIGRATION_11_12 = object : Migration(11, 12) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // widgetId is the sole primary key, so a widget id holds at most one row in this
            // table.
            database.execSQL("CREATE TABLE IF NOT EXISTS `RecordWidgetData` ( `widgetId` INTEGER  NOT NULL , `targetId` TEXT NOT NULL,`targetName` TEXT,`type` INTEGER default 0 NOT NULL,`recordId` TEXT,`recordContent`TEXT, `recordTime`TEXT,`recordImg`TEXT,`uid`TEXT,`userName`TEXT,`userImg`TEXT,PRIMARY KEY(`widgetId`))")
        }
    }

    val MIGRATION_12_13 = object : Migration(12, 13) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE PlanExt ADD COLUMN operationTodayOrder REAL")
        }
    }

    val MIGRATION_13_14 = object : Migration(13, 14) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE RecordDraft ADD COLUMN poi TEXT")
            database.execSQL("ALTER TABLE RecordDraft ADD COLUMN timeClockDuration INTEGER default 0 NOT NULL")
            database.execSQL("ALTER TABLE RecordDraft ADD COLUMN timeClockStartTime INTEGER default 0 NOT NULL")
            database.execSQL("ALTER TABLE RecordDraft ADD COLUMN timeClockEndTime INTEGER default 0 NOT NULL")
        }
    }

    val MIGRATION_14_15 = object : Migration(14, 15) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE PlanInfo ADD COLUMN reward TEXT")
            // Declaring default NULL keeps score nullable. Plans that existed before this step
            // read back null rather than 0.
            database.execSQL("ALTER TABLE PlanInfo ADD COLUMN score INTEGER default  NULL")
        }
    }

    val MIGRATION_15_16 = object : Migration(15, 16) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // createTime alone is the primary key. Two log entries sharing a createTime value
            // collide on insert, and the outcome rests on the DAO's conflict strategy.
            database.execSQL("CREATE TABLE IF NOT EXISTS `LogInfo` ( `createTime` INTEGER  NOT NULL , `tag` TEXT NOT NULL,`message` TEXT NOT NULL,`status` INTEGER default 1 NOT NULL,PRIMARY KEY(`createTime`))")
        }
    }

    /**
     * Opens a database file named "Home" that has no migration list. A later version bump on Home
     * would recreate its Settings table empty.
     */
    class HomeDataBase(context: Context) : BaseDatabase(context) {
        fun open() {
            open(Home::class.java, "Home")
        }

        @Database(
            entities = [
                Settings::class
            ],
            version = 1,
            exportSchema = false
        )
        /**
         * Room generates the implementation of this class and of settingsDao at build time.
         */
        abstract class Home : RoomDatabase() {
            abstract fun settingsDao(): SettingsDao
        }
    }

    /**
     * Per-user store whose schema has reached version 16 through the fifteen ordered migrations
     * listed below.
     */
    class UserDataBase(context: Context) : BaseDatabase(context) {

        /**
         * A new array is built on every read. It needs one step for each version from 1 to 16 with
         * no gaps, or Room finds no path and the destructive fallback erases that user's tables.
         */
        override val migrations: Array<Migration>
            get() = arrayOf(
                MIGRATION_1_2,
                MIGRATION_2_3,
                MIGRATION_3_4,
                MIGRATION_4_5,
                MIGRATION_5_6,
                MIGRATION_6_7,
                MIGRATION_7_8,
                MIGRATION_8_9,
                MIGRATION_9_10,
                MIGRATION_10_11,
                MIGRATION_11_12,
                MIGRATION_12_13,
                MIGRATION_13_14,
                MIGRATION_14_15,
                MIGRATION_15_16
            )

        /**
         * The uid becomes the database file name, so each user id gets its own file. Calling this
         * again with another uid swaps the instance held in database.
         */
        fun open(uid: String) {
            open(User::class.java, uid)
        }

        @Database(
            entities = [
                UserInfo::class,
                Settings::class,
                PlanInfo::class,
                PlanStatistics::class,
                Record::class,
                RecordDraft::class,
                RemindTime::class,
                PlanInviteInfo::class,
                PlanExt::class,
                GroupInfo::class,
                RecordWidgetData::class,
                LogInfo::class
            ],
            version = 16,
            exportSchema = false
        )
        /**
         * The version in the annotation must equal the last migration's end version, 16. Every
         * entity listed must match the tables that the migrations produce.
         */
        abstract class User : RoomDatabase() {
            abstract fun userInfoDao(): UserInfoDao
            abstract fun settingsDao(): SettingsDao
            abstract fun planInfoDao(): PlanInfoDao
            abstract fun planStatisticsDao(): PlanStatisticsDao
            abstract fun recordDao(): RecordDao
            abstract fun recordDraftDao(): RecordDraftDao
            abstract fun remindTimeDao(): RemindTimeDao
            abstract fun planInviteInfoDao(): PlanInviteInfoDao
            abstract fun planExtDao(): PlanExtDao
            abstract fun groupInfoDao(): GroupInfoDao
            abstract fun recordWidgetDao(): RecordWidgetDataDao
            abstract fun logInfoDao(): LogInfoDao
        }

    }

    /**
     * Keeps its own version numbers, 1 to 8. Each migration's name records the user-database step
     * whose schema change it mirrors for the widget tables.
     */
    class AppWidgetDataBase(context: Context) : BaseDatabase(context) {

        // No schema change for the widget database at this step
        val MIGRATION_1_2_MATCH_USERDATABASE_3_4 = object : Migration(1, 2) {
            // The empty body still gives Room a 1→2 step. Upgrading therefore passes through this
            // version instead of hitting the destructive fallback.
            override fun migrate(database: SupportSQLiteDatabase) {

            }
        }

        // No schema change for the widget database at this step
        val MIGRATION_2_3_MATCH_USERDATABASE_5_6 = object : Migration(2, 3) {
            // Present for the same reason as the step above, so the chain from 2 to 3 stays
            // unbroken.
            override fun migrate(database: SupportSQLiteDatabase) {

            }
        }

        val MIGRATION_3_4_MATCH_USERDATABASE_6_7 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Mirrors the three PlanStatistics columns added in the user database's 6→7 step,
                // with the same default 0 for existing widget rows.
                database.execSQL("ALTER TABLE app_widget_plan_statistics ADD COLUMN lastClockInState INTEGER default 0 NOT NULL")
                database.execSQL("ALTER TABLE app_widget_plan_statistics ADD COLUMN checkInTimeOfWeek INTEGER default 0 NOT NULL")
                database.execSQL("ALTER TABLE app_widget_plan_statistics ADD COLUMN checkInTimeOfMonth INTEGER default 0 NOT NULL")
            }
        }

        val MIGRATION_4_5_MATCH_USERDATABASE_7_8 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE app_widget_plan_info ADD COLUMN groupOrgId TEXT")
            }
        }

        val MIGRATION_5_6_MATCH_USERDATABASE_7_8 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Copies PlanExt's isClosed flag onto the widget plan table as NOT NULL default 0,
                // so widget plans migrated from version 5 start out not closed.
                database.execSQL("ALTER TABLE app_widget_plan_info ADD COLUMN isClosed INTEGER default 0 NOT NULL")
            }
        }

        val MIGRATION_6_7_MATCH_USERDATABASE_11_12 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Creates the same columns and key as the user database's RecordWidgetData, but
                // under the RecordWidgetDataV2 table name.
                database.execSQL("CREATE TABLE IF NOT EXISTS `RecordWidgetDataV2` ( `widgetId` INTEGER  NOT NULL , `targetId` TEXT NOT NULL,`targetName` TEXT,`type` INTEGER default 0 NOT NULL,`recordId` TEXT,`recordContent`TEXT, `recordTime`TEXT,`recordImg`TEXT,`uid`TEXT,`userName`TEXT,`userImg`TEXT,PRIMARY KEY(`widgetId`))")
            }
        }

        val MIGRATION_7_8_MATCH_USERDATABASE_14_15 = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // IF NOT EXISTS makes this a no-op for files that came through 6→7. A file already
                // at 7 keeps its table, and only the two ALTER statements change it.
                database.execSQL("CREATE TABLE IF NOT EXISTS `RecordWidgetDataV2` ( `widgetId` INTEGER  NOT NULL , `targetId` TEXT NOT NULL,`targetName` TEXT,`type` INTEGER default 0 NOT NULL,`recordId` TEXT,`recordContent`TEXT, `recordTime`TEXT,`recordImg`TEXT,`uid`TEXT,`userName`TEXT,`userImg`TEXT,PRIMARY KEY(`widgetId`))")
                database.execSQL("ALTER TABLE app_widget_plan_info ADD COLUMN reward TEXT")
                // Mirrors PlanInfo's score column, so score stays nullable and reads back null on
                // existing widget plans.
                database.execSQL("ALTER TABLE app_widget_plan_info ADD COLUMN score INTEGER default  NULL")
            }
        }

        /**
         * Rebuilt on every read, in version order. Any gap between 1 and 8 would send an older
         * widget file to the destructive fallback.
         */
        override val migrations: Array<Migration>
            get() = arrayOf(
                MIGRATION_1_2_MATCH_USERDATABASE_3_4,
                MIGRATION_2_3_MATCH_USERDATABASE_5_6,
                MIGRATION_3_4_MATCH_USERDATABASE_6_7,
                MIGRATION_4_5_MATCH_USERDATABASE_7_8,
                MIGRATION_5_6_MATCH_USERDATABASE_7_8,
                MIGRATION_6_7_MATCH_USERDATABASE_11_12,
                MIGRATION_7_8_MATCH_USERDATABASE_14_15
            )

        /**
         * Opens the file "app_widget", which is shared by all users because no uid takes part in
         * its name.
         */
        fun open() {
            open(AppWidgetRoom::class.java, "app_widget")
        }

        @Database(
            entities = [
                AppWidgetPlanInfo::class,
                AppWidgetPlanStatistics::class,
                AppWidgetUserInfo::class,
                AppWidgetAssets::class,
                AppWidgetColors::class,
                RecordWidgetDataV2::class
            ],
            version = 8,
            exportSchema = false
        )
        /**
         * Annotated as version 8, the end of the last migration in the list. Room checks the six
         * listed entities against the migrated tables.
         */
        abstract class AppWidgetRoom : RoomDatabase() {
            abstract fun appWidgetDao(): AppWidgetDao
            abstract fun recordWidgetDao(): RecordWidgetDataV2Dao
        }

    }

}
