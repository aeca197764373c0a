/*
 * Runs a group's membership and admin actions against Repository, each as an RxJava subscription
 * on the io scheduler that is handed to addDispose. Every action reports its outcome through its
 * own LiveData field via postValue, so observers get results off the main thread without any
 * thread hopping here. Exiting or deleting a group also clears the group and its plans from local
 * storage once the server call succeeds.
 */
package com.raldato.plan.vm

import androidx.lifecycle.MutableLiveData
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.team.GroupInfo
import com.raldato.plan.data.bean.team.MemberAttributes
import com.raldato.plan.data.bean.team.MemberUserInfo
import com.effective.android.base.util.LogUtils
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class GroupOrgVM : CommonVM() {

    companion object {
        const val TAG = "GroupOrgVM"
    }

    /**
     * Receives the pair emitted by getGroupUser for page 1; when both halves are null,
     * getGroupOrgMember also deletes the group locally.
     */
    val getGroupUserInfoLd = MutableLiveData<Pair<MemberUserInfo?, List<MemberUserInfo>?>>()

    val updateMyMemberInfoLd = MutableLiveData<Boolean>()

    val exitGroupLd = MutableLiveData<Boolean>()

    val deleteGroupLd = MutableLiveData<Boolean>()

    val removeUserLd = MutableLiveData<String?>()

    /**
     * Success posts (userId, isAdmin), and failure posts (null, false), so a null first value
     * means the call failed.
     */
    val setOrCancelAdministratorLd = MutableLiveData<Pair<String?, Boolean>?>()

    val getGroupUserInfoMorePageLd = MutableLiveData<List<MemberUserInfo>?>()

    val resetAcPointLd = MutableLiveData<Boolean>()

    /**
     * When the second value is true, the first is the download url, which may be null. When it is
     * false, the first is an error message or error code text.
     */
    val exportRecordLd = MutableLiveData<Pair<String?, Boolean>>()

    /**
     * The MemberAttributes sent carries only the name. Each onNext emission posts true.
     */
    fun updateGroupMemberInfo(groupId: String, nicknameInGroup: String) {
        addDispose(Repository.get().updateGroupMemberInfo(groupId, MemberAttributes().apply {
            name = nicknameInGroup
        }).subscribeOn(Schedulers.io()).subscribeBy(
            onError = {
                it.printStackTrace()
                updateMyMemberInfoLd.postValue(false)
            },
            onNext = {
                updateMyMemberInfoLd.postValue(true)
                LogUtils.d("MemberVM", "updateGroupMemberInfo: result = $it")
            }
        ))
    }

    fun exitGroup(groupInfo: GroupInfo) {
        // A null gid returns without posting anything, so exitGroupLd observers receive no result
        // for it.
        if (groupInfo.gid == null) return
        // This calls removeGroupUser with the group id alone, unlike removeGroupUser below, which
        // also passes a user id.
        addDispose(Repository.get().removeGroupUser(groupInfo.gid!!).subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                    exitGroupLd.postValue(false)
                },
                onNext = {
                    exitGroupLd.postValue(true)
                    Repository.get().run {
                        // These local deletions run after true has already been posted, so an
                        // observer can react before the local group and plan data are gone.
                        deleteGroup(groupInfo)
                        deleteGroupPlan(groupInfo.gid!!)
                    }
                    LogUtils.d("MemberVM", "exitGroup: result = $it")
                }
            ))
    }

    fun deleteGroup(groupInfo: GroupInfo) {
        // As in exitGroup, a null gid posts nothing.
        if (groupInfo.gid == null) return
        addDispose(Repository.get().deleteGroup(groupInfo.gid!!).subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                    deleteGroupLd.postValue(false)
                },
                onNext = {
                    deleteGroupLd.postValue(true)
                    Repository.get().run {
                        // This is the same local cleanup as exitGroup, and it also runs after
                        // deleteGroupLd has been posted.
                        deleteGroup(groupInfo)
                        deleteGroupPlan(groupInfo.gid!!)
                    }
                    LogUtils.d("MemberVM", "exitGroup: result = $it")
                }
            ))
    }

    fun removeGroupUser(groupId: String, userId: String?) {
        // Success posts the given userId. If userId is null, a success posts null, which looks the
        // same as the failure value.
        addDispose(Repository.get().removeGroupUser(groupId, userId).subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                    removeUserLd.postValue(null)
                },
                onNext = {
                    removeUserLd.postValue(userId)
                    LogUtils.d("MemberVM", "removeGroupUser: result = $it")
                }
            ))
    }

    /**
     * Unlike the other actions, this one does not guard gid; the !! throws if it is null. Errors
     * are only printed, and nothing is posted to getGroupUserInfoLd.
     */
    fun getGroupOrgMember(group: GroupInfo, planId: String? = null) {
        // Page 1 is requested. A result whose two halves are both null also removes the group from
        // local storage, after the pair has been posted.
        addDispose(
            Repository.get().getGroupUser(group.gid!!, 1, planId).subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = {
                        it.printStackTrace()
                    },
                    onNext = {
                        getGroupUserInfoLd.postValue(it)
                        if (it.first == null && it.second == null) Repository.get().deleteGroup(group)
                        LogUtils.d("MemberVM", "getGroupOrgMember: result = $it")
                    }
                ))
    }

    fun setOrCancelAdministrator(groupId: String, userId: String?, isAdmin: Boolean) {
        // A null userId returns before any request is made, so nothing is posted.
        if (userId == null) return
        addDispose(Repository.get().setAdministrator(groupId, userId, isAdmin)
            .subscribeOn(Schedulers.io()).subscribeBy(
                onError = {
                    it.printStackTrace()
                    setOrCancelAdministratorLd.postValue(Pair(null, false))
                },
                onNext = {
                    setOrCancelAdministratorLd.postValue(Pair(userId, isAdmin))
                    LogUtils.d("MemberVM", "setOrCancelAdministrator: result = $it")
                }
            ))
    }

    /**
     * Page 1 is loaded by getGroupOrgMember, so this is meant for later pages. Only the member
     * list of the result is posted; errors post null.
     */
    fun getGroupOrgMemberMorePage(groupId: String, page: Int, planId: String? = null) {
        // The page is passed through unchanged; the first half of the pair result is dropped.
        addDispose(Repository.get().getGroupUser(groupId, page, planId)
            .subscribeOn(Schedulers.io()).subscribeBy(
                onError = {
                    it.printStackTrace()
                    getGroupUserInfoMorePageLd.postValue(null)
                },
                onNext = {
                    getGroupUserInfoMorePageLd.postValue(it.second)
                    LogUtils.d("MemberVM", "getGroupOrgMemberMorePage: result = $it")
                }
            ))
    }

    fun resetAcPoint(groupInfo: GroupInfo) {
        // A null gid posts nothing to resetAcPointLd.
        if (groupInfo.gid == null) return
        addDispose(Repository.get().resetAcPoint(groupInfo.gid!!).subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                    resetAcPointLd.postValue(false)
                },
                onNext = {
                    resetAcPointLd.postValue(true)
                    LogUtils.d("MemberVM", "resetAcPoint: result = $it")
                }
            ))
    }

    fun exportRecord(groupId: String?, startDate: String, endDate: String) {
        // A null groupId returns silently and posts nothing.
        if (groupId == null) return
        addDispose(Repository.get().exportRecordData(groupId, startDate, endDate)
            .subscribeOn(Schedulers.io()).subscribeBy(
                onError = {
                    it.printStackTrace()
                    exportRecordLd.postValue(Pair(it.message, false))
                },
                onNext = {
                    if (it.isSuccess()) {
                        // A missing data object or missing "url" key gives null, so the post can
                        // be (null, true).
                        val url = it.data?.get("url")?.asString
                        exportRecordLd.postValue(Pair(url, true))
                    } else {
                        // When errorMsg is null, the error code's text is used instead; for
                        // example, an error code of 500 posts ("500", false).
                        val msg = it.errorMsg ?: it.errorCode.toString()
                        exportRecordLd.postValue(Pair(msg, false))
                    }
                }
            ))
    }

}
