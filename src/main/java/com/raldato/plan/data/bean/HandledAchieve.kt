/*
 * Turns a plan's raw achievement data into two display lists. One holds a completion rate for each
 * of the last rank+1 days, oldest first. The other holds the plan's users sorted by check-in
 * count, highest first. All computation happens once in the constructor. The two getters then read
 * those lists by index and return an empty string when the index is out of range.
 */
package com.raldato.plan.data.bean

import android.text.TextUtils
import com.raldato.plan.Sdks
import com.raldato.plan.data.state.UserState
import java.text.SimpleDateFormat
import java.util.Date

class HandledAchieve(
    planId: String,
    rank: Int,
    planAchieve: PlanAchieve,
    map: Map<String, UserInfo>
) {
    private val day = 1000 * 60 * 60 * 24L
    val planId: String
    private val map: Map<String, UserInfo>
    var sortedUserAchieve = mutableListOf<UserAchieve>()
    var sortedDayAchieve = mutableListOf<DayAchieveRate>()

    init {

        this.planId = planId
        this.map = map

        //清除数据
        sortedDayAchieve.clear()

        //日期映射
        val date = System.currentTimeMillis()
        val f = SimpleDateFormat("yyyy-MM-dd")
        val fm = SimpleDateFormat("MM.dd")
        val userCount = planAchieve.userCount ?: 0

        // Counting down keeps the list oldest to newest, so rank 6 gives 7 entries from six days
        // ago through today. Each rate is that day's check-in user count over all users: 3 of 4
        // gives 0.75, and zero users gives 0.
        for (i in rank downTo 0) {
            val rate: Float
            val dateTag: String

            val sdf = f.format(Date(date - i * day))
            rate = if (userCount == 0)
                0f
            else
                (planAchieve.dateClockInUserCount?.get(sdf) ?: 0) * 1.0f / userCount

            dateTag = fm.format(Date(date - i * day))

            sortedDayAchieve.add(DayAchieveRate(dateTag, rate))
        }

        //用户排行
        sortedUserAchieve.clear()
        val integerMap = planAchieve.userClockInCount
        // Users with no entry in map are skipped, so the ranking can hold fewer entries than
        // userClockInCount.
        integerMap?.keys?.forEach { k ->
            map[k]?.let { UserAchieve(it, integerMap[k] ?: 0) }?.let {
                sortedUserAchieve.add(it)
            }
        }
        if (sortedUserAchieve.size > 0) {
            // Sorts by count, highest first. sortWith is stable, so tied users keep their
            // insertion order.
            sortedUserAchieve.sortWith(Comparator { o1, o2 ->
                if (o1.count > o2.count) -1
                else if (o1.count < o2.count) 1
                else 0
            })
        }
    }

    fun getDayTagBySortedDayAchieve(index: Int): String {
        return if (index < sortedDayAchieve.size) {
            sortedDayAchieve[index].date
        } else ""
    }

    /**
     * index 从排行末尾开始计数
     */
    fun getPlanUserAliasBySortedUserAchieve(index: Int): String {
        val aliasInPlan: String
        aliasInPlan = if (index < sortedUserAchieve.size) {
            // Index 0 reads the last, lowest-count user. With 5 users, index 1 reads position 3.
            val curUser = sortedUserAchieve[sortedUserAchieve.size - index - 1].user
            val alias = if (TextUtils.equals(Sdks.getAccount().uid, curUser.userId)) {
                "我"
            } else {
                val userAlias = curUser.alias_in_plan
                if (userAlias != null) {
                    // The alias is stored first and then looked up by uid and plan id, and a null
                    // lookup falls back to the nickname. When the user has no alias, the empty
                    // result also ends at the nickname below.
                    UserState.setUserAlias(curUser.userId, userAlias)
                    UserState.getAliasByUidAndPlanId(curUser.userId, planId) ?: curUser.nickname
                } else {
                    ""
                }
            }
            if (TextUtils.isEmpty(alias)) curUser.nickname else alias
        } else {
            ""
        }
        // Names of 8 or more characters keep their first 6 characters plus two dots, so "abcdefgh"
        // becomes "abcdef..".
        return if (aliasInPlan.length >= 8) {
            aliasInPlan.substring(0, 6) + ".."
        } else {
            aliasInPlan
        }
    }
}
