/*
 * Keeps in-memory user data for plans and groups and serves user lookups through RxJava flows.
 * Per-plan aliases are parsed from a JSON object into userAliasMap. Group aliases are parsed on
 * demand from a user's alias_in_group, and group users are cached in userGroupInfoMap. loadUser
 * and loadGroupUser first read a cache inside createFlowable. A miss raises an error, which
 * onErrorResumeNext turns into a Repository fetch whose result is written back.
 */
package com.raldato.plan.data.state

import android.text.TextUtils
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.UserInfo
import com.raldato.plan.data.bean.team.MemberUserInfo
import com.effective.android.base.rxjava.RxCreator
import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

object UserState {

    /**
     * Maps uid to a map of plan id to alias; only setUserAlias fills it, and it replaces the whole
     * inner map each time.
     */
    private val userAliasMap = HashMap<String, HashMap<String, String>>()
    private val myUserGroupInfoMap = HashMap<String, MemberUserInfo>()
    private val userGroupInfoMap = ConcurrentHashMap<String, UserInfo>()

    fun addUserGroupInfoMap(groupId: String?, userInfo: MemberUserInfo?) {
        if (groupId != null && userInfo != null) {
            myUserGroupInfoMap[groupId] = userInfo
        }
    }

    /**
     * Parses alias_in_group afresh on each call and returns the entry for groupId; e.g.
     * {"g1":"Bob"} with groupId g1 gives Bob, while a missing key, an empty field or bad JSON
     * gives null.
     */
    fun getAliasByUidAndGroupId(userInfo: UserInfo, groupId: String?): String? {
        if (groupId == null) return null
        if (TextUtils.isEmpty(userInfo.alias_in_group)) return null
        try {
            val jsonObj = JSONObject(userInfo.alias_in_group)
            val alternativeMap = HashMap<String, String>()
            val keys = jsonObj.keys()
            while (keys.hasNext()) {
                val k = keys.next()
                val v = jsonObj.getString(k)
                alternativeMap[k] = v
            }
            return alternativeMap[groupId]
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun getAliasByUidAndPlanId(uid: String, planId: String): String? {
        return userAliasMap[uid]?.get(planId)
    }

    fun getUserGroupInfo(groupId: String?): MemberUserInfo? {
        if (groupId == null) return null
        return myUserGroupInfoMap[groupId]
    }

    fun loadGroupUser(uid: String): Flowable<UserInfo> {
        return RxCreator.createFlowable {
            // error() throws, so a cache miss becomes an error signal; the fallback fetches from
            // getUserInGroup and caches the result under its own userId.
            userGroupInfoMap[uid] ?: error("not find in userGroupAliasMap !")
        }.onErrorResumeNext(Function<Throwable, Flowable<UserInfo>> { _ ->
            Repository.get()
                .getUserInGroup(uid)
                .map {
                    userGroupInfoMap[it.userId] = it
                    it
                }
        })
    }

    fun loadUser(uid: String): Flowable<UserInfo> {
        return RxCreator.createFlowable {
            // HomeState's in-memory map comes first. If it misses and Repository.loadUser finds
            // none (the null ends in an error), getUser fetches the user and insertUser saves it.
            HomeState.getUserMap()[uid] ?: Repository.get().loadUser(uid)
        }.onErrorResumeNext(Function<Throwable, Flowable<UserInfo>> { _ ->
            Repository.get().getUser(uid).doOnNext {
                Repository.get().run { insertUser(it) }
            }
        }).doOnNext {
            // Runs on every emitted user, so cache hits and fetched users alike are passed to
            // HomeState.
            HomeState.get().run { storeUser(it) }
        }
    }

    fun loadUserInfo(uid: String, isGroup: Boolean): Flowable<UserInfo> {
        return if (isGroup) {
            loadGroupUser(uid)
        } else {
            loadUser(uid)
        }
    }

    fun resetUserAlias(uid: String, planId: String, alias: String) {
        // Only changes an alias for a uid that setUserAlias already stored; an unknown uid is
        // ignored.
        userAliasMap[uid]?.let {
            it[planId] = alias
        }
    }

    fun restoreGroupInfo(uid: String, userInfo: UserInfo) {
        if (TextUtils.isEmpty(uid)) return
        userGroupInfoMap[uid] = userInfo
    }

    /**
     * Unlike the single-user overload, this keys by each item's userId and has no empty check.
     */
    fun restoreGroupInfo(list: List<UserInfo>) {
        list.forEach {
            userGroupInfoMap[it.userId] = it
        }
    }

    /**
     * {
     *     "CommandPlanId":"Alias",
     *     "CommandPlanId":"Alias",
     *     "CommandPlanId":"Alias",
     * }
     */
    fun setUserAlias(uid: String, alias: String) {
        if (TextUtils.isEmpty(uid)) return
        if (TextUtils.isEmpty(alias)) return
        // The map is stored only after every key parses, so bad JSON prints the trace and leaves
        // the uid's previous aliases in place; e.g. {"p1":"Ann"} for u1 lets
        // getAliasByUidAndPlanId("u1","p1") return Ann.
        try {
            //解析JSON字符串：
            val jsonObj = JSONObject(alias)
            //向HashMap对象放入数据：
            val map = HashMap<String, String>()
            val keys = jsonObj.keys()
            while (keys.hasNext()) {
                val k = keys.next()
                val v = jsonObj.getString(k)
                map[k] = v
            }
            //向HashMap对象1中放入数据：
            userAliasMap[uid] = map
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
