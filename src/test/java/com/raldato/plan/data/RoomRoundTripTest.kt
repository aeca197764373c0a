/*
 * Writes rows through Repository and the account module and reads them back. The rows cover
 * settings, users, logs, groups, clock-in records, widget statistics, login rows and friends. Most
 * tests call startSdks first; the last signs in instead, which its login-state checks need. Group
 * and record queries return Flowables. The tests either block on the first emission or subscribe
 * and poll with await until a write reaches the live query.
 */
package com.raldato.plan.data

import android.app.Application
import com.effective.android.service.account.data.AccountRepository
import com.effective.android.service.account.data.db.AccountDataBase
import com.effective.android.service.account.data.db.entity.FriendUserInfoEntity
import com.effective.android.base.util.DateUtils
import com.raldato.plan.Sdks
import com.raldato.plan.await
import com.raldato.plan.data.bean.LogInfo
import com.raldato.plan.data.bean.PlanStatistics
import com.raldato.plan.data.bean.Record
import com.raldato.plan.data.bean.RecordComment
import com.raldato.plan.data.bean.RecordLike
import com.raldato.plan.data.bean.UserInfo
import com.raldato.plan.data.bean.team.GroupInfo
import com.raldato.plan.signIn
import com.raldato.plan.startSdks
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The hand-written Room *_Impl classes, through Repository and the account module that open them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RoomRoundTripTest {

    private val repo get() = Repository.get()

    /**
     * state decides whether loadAllGroup lists the group, and create_time, a string, decides its
     * place in that list.
     */
    private fun group(gid: String, state: String, time: String) = GroupInfo().apply { this.gid = gid; this.state = state; create_time = time; title = "team $gid" }

    @Test
    fun homeSettingsUsersAndLogsRoundTrip() {
        startSdks()
        repo.insertSetting("guide_shown", "1")
        assertEquals("1", repo.loadSetting("guide_shown"))
        // An unknown key gives back the default passed as the second argument.
        assertEquals("none", repo.loadSetting("missing_key", "none"))

        repo.insertUser(UserInfo().apply { userId = "u1"; nickname = "Ann" })
        repo.insertUser(listOf(UserInfo().apply { userId = "u2"; vip = 1 }, UserInfo().apply { userId = "u3" }))
        assertEquals("Ann", repo.loadUser("u1")!!.nickname)
        // The id nobody has no row and is left out rather than returned as a null. The set
        // comparison ignores order.
        assertEquals(setOf("u2", "u3"), repo.loadUserList(listOf("u2", "u3", "nobody")).map { it.userId }.toSet())

        // Cleared first so that rows from other tests don't count. queryLogInfo lists the higher
        // createTime first, so 2 comes before 1.
        repo.clearLogInfo()
        repo.writeLogInfo(LogInfo().apply { createTime = 1; tag = "a"; message = "first" })
        repo.writeLogInfo(LogInfo().apply { createTime = 2; tag = "b"; message = "second" })
        assertEquals(listOf("second", "first"), repo.queryLogInfo().map { it.message })
        repo.clearLogInfo()
        assertEquals(0, repo.queryLogInfo().size)
    }

    @Test
    fun groupsListOnlyLiveOnesAndTheFlowableFollowsWrites() {
        startSdks()
        // g1 has state 0 and is listed; g2 has state 1 and is kept out of loadAllGroup's list.
        repo.insertGroupList(listOf(group("g1", "0", "100"), group("g2", "1", "200")))
        val seen = ArrayList<List<String?>>()
        // The Flowable can emit on another thread, so seen is locked both in the subscriber and in
        // every await that reads it.
        val d = repo.loadAllGroup().subscribe { list -> synchronized(seen) { seen.add(list.map { it.gid }) } }
        await("first emission") { synchronized(seen) { seen.isNotEmpty() } }
        assertEquals(listOf("g1"), seen.last())
        repo.insertGroupList(listOf(group("g3", "0", "300")))
        // g3 (time 300) lands ahead of g1 (time 100), so the list runs newest first. An insert
        // re-emits without a new subscription.
        await("re-emission after insert") { synchronized(seen) { seen.last() == listOf("g3", "g1") } }
        // g2 is hidden from the list but can still be found by id.
        assertEquals("team g2", repo.loadGroupById("g2").blockingFirst().title)
        repo.deleteGroup(group("g3", "0", "300"))
        // Deleting g3 re-emits the list with only g1 left.
        await("re-emission after delete") { synchronized(seen) { seen.last() == listOf("g1") } }
        d.dispose()
    }

    @Test
    fun clockInsComeBackByPlanAndDateWithCommentsAndLikes() {
        startSdks()
        val me = Sdks.account.uid
        // A fixed day as epoch millis; r2 below is dated exactly one day (86,400,000 ms) earlier.
        val day = DateUtils.parseDate("2024-03-05", "yyyy-MM-dd")!!.time
        val uploaded = Record().apply {
            recordId = "r1"; userId = me; planId = "p1"; clockInDate = day; createTime = 5; updateTime = 9; attributes = "{\"content\":\"ran 5 km\"}"
            ping = mutableListOf(RecordComment().apply { uid = "u2"; commentText = "nice" })
            zan = mutableListOf(RecordLike().apply { uid = "u3" })
        }
        val local = Record().apply { recordId = "r2"; userId = me; planId = "p1"; clockInDate = day - 86_400_000L; createTime = 4 }
        repo.insertRecords(listOf(local, uploaded))

        // loadRecord returns r1 with the comment and like lists that were stored with it.
        val back = repo.loadRecord(me, "p1", day)!!
        assertEquals("nice", back.ping!![0].commentText)
        assertEquals("u3", back.zan!![0].uid)
        // The date-string query matches only r1's day; r2 falls on the day before.
        assertEquals(listOf("r1"), repo.loadRecords("p1", "2024-03-05").blockingFirst().map { it.recordId })
        // Both records of p1 come back, with r1, which has the later date and createTime, first.
        assertEquals(listOf("r1", "r2"), repo.loadMyPlanRecords("p1").blockingFirst().map { it.recordId })
        // The key "5 KM" finds the content "ran 5 km", so the key search ignores case.
        assertEquals(listOf("r1"), repo.loadMyAllRecordWithKey("5 KM").map { it.recordId })

        repo.deleteUploadRecords("p1")
        // Only r2, the record the test calls local, survives deleteUploadRecords for p1.
        assertEquals(listOf("r2"), repo.loadRecords("p1").blockingFirst().map { it.recordId })
    }

    @Test
    fun widgetStatisticsAndAccountRowsRoundTrip() {
        // Signing in creates the login row whose state is checked below and supplies the uid for
        // the statistics row.
        val uid = signIn("13800000001")
        // opened (and created) the way the home-screen widgets open it, before Repository writes
        val widgetDb = Databases.AppWidgetDataBase(RuntimeEnvironment.getApplication()).apply { open() }.database as Databases.AppWidgetDataBase.AppWidgetRoom
        // This read comes before the reset, so the wait below needs Repository's write to reach a
        // database the widget side already has open.
        widgetDb.appWidgetDao().loadAllStatistics().blockingFirst()
        repo.resetAppWidgetPlanStatistics(listOf(PlanStatistics().apply { planId = "p9"; userId = uid; checkInNum = 7 }))
        // The reset lands asynchronously, so the test polls until the p9 row with 7 check-ins
        // appears.
        await("widget statistics") { widgetDb.appWidgetDao().loadAllStatistics().blockingFirst().any { it.planId == "p9" && it.checkInNum == 7 } }

        val logins = AccountDataBase.instance.getLoginDao()
        // The signed-in user's login row has state "1", and logout sets it to "0" in place instead
        // of deleting it.
        assertEquals("1", logins.getAll().single { it.id == uid }.state)
        AccountRepository.get().logout().blockingFirst()
        assertEquals("0", logins.getAll().single { it.id == uid }.state)

        val friends = AccountDataBase.instance.getUserInfoDao()
        friends.insert(FriendUserInfoEntity().apply { id = "f1"; nickname = "Bo" })
        // Friend rows go into the account module's database directly through its DAO, with no
        // Repository call between.
        assertEquals("Bo", friends.getAll().single { it.id == "f1" }.nickname)
    }
}
