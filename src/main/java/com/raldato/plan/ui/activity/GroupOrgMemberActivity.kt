/*
 * Shows the members of one team together with their points, loaded page by page, and offers team
 * actions chosen by the current user's role. `onCreate` first checks the group passed in the
 * intent, then wires the list and menu in `initView`, and only then starts loading and observing
 * in `initViewModel`. Every request goes through `GroupOrgVM`, and each result comes back on its
 * own LiveData observer, which updates the adapter or closes the screen. The group from the
 * intent, the current user's membership (`myUserinfo`) and the paging counters are shared by the
 * observers, the scroll listener and the dialogs.
 */
package com.raldato.plan.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.team.GroupInfo
import com.raldato.plan.data.bean.team.MemberUserInfo
import com.raldato.plan.data.state.UserState
import com.raldato.plan.ui.adapter.BaseAdapter
import com.raldato.plan.ui.adapter.GroupMemberAccumulatePointsAdapter
import com.raldato.plan.ui.common.CommonVmActivity
import com.raldato.plan.ui.dialog.DefaultAlertDialog
import com.raldato.plan.ui.dialog.SingleLineEditDialog
import com.raldato.plan.utils.ClipboardUtils
import com.raldato.plan.utils.ShareUtils
import com.raldato.plan.vm.GroupOrgVM
import com.effective.android.base.ContextProvider
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.LogUtils
import com.effective.android.base.view.dialog.LoadingMaker
import com.effective.android.base.view.dialog.SimpleOptionSheetDialog
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_group_member_detail.*

/**
 * 团队成员界面
 */
class GroupOrgMemberActivity : CommonVmActivity<GroupOrgVM>() {
    companion object {

        private var startByGroupId = false

        const val TAG = "GroupOrgMemberActivity"

        /**
         * Does nothing when `group` is null; otherwise the group travels as a Serializable extra
         * under "extra_group", which is the key that `groupInfo` reads back.
         */
        fun start(activity: Context, group: GroupInfo?) {
            if (group == null) return
            val intent = Intent(activity, GroupOrgMemberActivity::class.java)
            intent.putExtra("extra_group", group)
            activity.startActivity(intent)
        }

        /**
         * Loads the group asynchronously, with the work done on the IO scheduler and the result
         * delivered on the main thread, then opens the screen. The subscription disposes itself
         * after the first non-null group, so later emissions of the flowable do not open the
         * screen again. The null check covers a callback that runs before `disposable` is
         * assigned. On error the trace is only printed and nothing opens.
         */
        fun start(context: Context?, groupId: String?){
            if(context == null || groupId == null) return
            var disposable: Disposable? =null
            disposable = Repository.get()
                .loadGroupById(groupId)
                .compose(RxSchedulers.flowableIoToMain())
                .subscribe({
                    if(null!=it){
                        start(context,it)
                        if (disposable != null && !disposable!!.isDisposed) {
                            disposable!!.dispose()
                        }
                    }
                },{
                    it.printStackTrace()
                })
        }
    }

    override fun getViewModelClass() = GroupOrgVM::class.java

    override fun getLayoutRes() = R.layout.activity_group_member_detail

    // `as?` yields null when the extra is missing or has another type. `onCreate` rejects that
    // case, and later `groupInfo!!` uses depend on that check.
    private val groupInfo by lazy {
        intent.getSerializableExtra("extra_group") as? GroupInfo
    }

    // The current user's own membership, which stays null until `getGroupUserInfoLd` first emits.
    // Its `state` decides the menus: "2" may delete, reset and export; "1" may reset, export and
    // quit; any other value, or null, may only quit.
    private var myUserinfo: MemberUserInfo? = null

    // Number of the last page loaded. The first load counts as page 1, so the next request asks
    // for `page + 1`.
    var page = 1
    // Set to false once a page comes back with fewer than 10 members, which stops further
    // requests.
    var hasMore = true
    // True while a more-page request is in flight, so idle scroll events do not send the same
    // request twice. It is cleared when the more-page observer fires.
    var loadingMore = false

    var adapter = GroupMemberAccumulatePointsAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both checks are needed because later code dereferences `groupInfo!!.gid!!` without
        // testing again.
        if (groupInfo == null || groupInfo?.gid == null) {
            ToastUtils.show(this, ContextProvider.getGlobalApplication().getString(R.string.missing_team_information))
            finish()
            return
        }
        initView()
        initViewModel()
    }

    // A tap opens the member's records for this group. A long press builds a role-dependent option
    // sheet. The scroll listener pulls in the next page near the end of the list.
    fun initList() {
        val layout = LinearLayoutManager(this)
        listView.layoutManager = layout
        listView.adapter = adapter
        adapter.setInnerClickListener(object : BaseAdapter.OnItemClickListener<MemberUserInfo> {
            override fun click(position: Int, data: MemberUserInfo) {
                UserRecordsActivity.start(this@GroupOrgMemberActivity, data, groupInfo!!.gid)
            }
        })
        adapter.setInnerLongClickListener(object : BaseAdapter.OnItemClickListener<MemberUserInfo> {
            override fun click(position: Int, data: MemberUserInfo) {
                val optionList = mutableListOf<Pair<String, () -> Unit>>()
                // Only managers get options. Only state "2" can change admin rights, chosen by the
                // target's state: "0" offers set, "1" offers cancel, and "2" only shows a toast.
                // For example, a manager with state "1" who long-presses a state "0" member sees
                // just "remove".
                if (myUserinfo?.isManager == true) {
                    if (myUserinfo?.state == "2") {
                        when (data.state) {
                            "0" -> {
                                val option =
                                    ContextProvider.getGlobalApplication().getString(R.string.set_as_administrator)
                                val clickLabmda: () -> Unit = {
                                    viewModel.setOrCancelAdministrator(groupInfo!!.gid!!, data.uid, true)
                                }
                                optionList.add(Pair(option, clickLabmda))
                            }
                            "1" -> {
                                val option =
                                    ContextProvider.getGlobalApplication().getString(R.string.cancel_administrator)
                                val clickLabmda: () -> Unit = {
                                    viewModel.setOrCancelAdministrator(groupInfo!!.gid!!, data.uid, false)
                                }
                                optionList.add(Pair(option, clickLabmda))
                            }
                            "2" -> {
                                val option =
                                    ContextProvider.getGlobalApplication().getString(R.string.cancel_administrator)
                                val clickLabmda: () -> Unit = {
                                    ToastUtils.show(this@GroupOrgMemberActivity, ContextProvider.getGlobalApplication().getString(R.string.cannot_operate_on_super_administrator))
                                }
                                optionList.add(Pair(option, clickLabmda))
                            }
                        }
                    }

                    if (myUserinfo?.state == "1" || myUserinfo?.state == "2") {
                        val option = ContextProvider.getGlobalApplication().getString(R.string.remove_members_)
                        val clickLabmda: () -> Unit = {
                            removeGroupUser(data)
                        }
                        optionList.add(Pair(option, clickLabmda))
                    }
                    // A manager whose state is neither "1" nor "2" gets an empty list, and then no
                    // sheet is shown.
                    if (optionList.isNotEmpty()) {
                        SimpleOptionSheetDialog.show(supportFragmentManager, optionList, data.nickname)
                    }
                }
            }
        })
        (listView.layoutManager as LinearLayoutManager).let {
            listView.addOnScrollListener(object : RecyclerView.OnScrollListener(){
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Without the empty check, an empty list would give last position -1 against
                    // itemCount - 2 = -2. That passes the threshold and would request a page that
                    // was never needed.
                    recyclerView.adapter ?: return
                    if (recyclerView.adapter!!.itemCount == 0) return
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        val lastVisiblePosition =it.findLastVisibleItemPosition()
                        LogUtils.i(TAG, "lastVisiblePosition:$lastVisiblePosition" +
                                "layout.itemCount:${layout.itemCount}")
                        // More is requested once the list stops scrolling within the last two
                        // items. For example, with 10 items this happens when position 8 or 9 is
                        // visible. The page number is raised once the next page arrives.
                        if (lastVisiblePosition >= (layout.itemCount - 2)){
                            // `loadingMore` is raised before the call and lowered by the
                            // `getGroupUserInfoMorePageLd` observer.
                            if(hasMore && !loadingMore) {
                                loadingMore = true
                                viewModel.getGroupOrgMemberMorePage(
                                    groupInfo!!.gid!!,
                                    page + 1
                                )
                            }
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                }
            })
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun initView() {
        toolbar.setNavigationOnClickListener { finish() }
        initList()
        iv_more.setOnClickListener {
            showMoreOption()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun initViewModel() {
        // The first page is requested with the whole group. The result arrives as a pair of the
        // current user's membership and the member list.
        viewModel.getGroupOrgMember(groupInfo!!)
        viewModel.getGroupUserInfoLd.observe(this) {
            this.myUserinfo = it.first
            // Caches the current user's membership in `UserState`, keyed by group id.
            this.myUserinfo?.let { userinfo -> UserState.addUserGroupInfoMap(groupInfo!!.gid!!, userinfo) }
            // The list is filled only when both the current user and a non-empty list arrive. When
            // both are null, the user is not in the group and the screen closes. Any other mix
            // leaves the list unchanged.
            if (it.first != null && it.second?.isNotEmpty() == true) {
                adapter.update(it.first!!, it.second!!)
            }
            if (it.first == null && it.second == null) {
                ToastUtils.show(this, getString(R.string.group_member_not_exit))
                finish()
            }
        }

        // A null or empty page changes neither `page` nor `hasMore`, so the next idle scroll at
        // the end asks for the same page again. A page of 10 keeps paging on; a page of 7 sets
        // `hasMore` to false.
        viewModel.getGroupUserInfoMorePageLd.observe(this) {
            loadingMore = false
            if(it?.isNotEmpty() == true){
                page += 1
                hasMore = it.size >= 10
                adapter.add(it)
            }
        }

        // A non-null value is the member who was removed, and that entry is dropped from the
        // adapter. Null means the removal failed.
        viewModel.removeUserLd.observe(this) {
            if (it != null) {
                ToastUtils.show(this, ContextProvider.getGlobalApplication().getString(R.string.removed_successfully))
                adapter.remove(it)
            } else {
                ToastUtils.show(this, ContextProvider.getGlobalApplication().getString(R.string.remove_failed))
            }
        }

        // Leaving or deleting the team closes the screen only on success. On failure a toast is
        // shown and the screen stays.
        viewModel.exitGroupLd.observe(this) {
            if (it) {
                ToastUtils.show(this, ContextProvider.getGlobalApplication().getString(R.string.grouporgmemberactivity_quit_team_successfully))
                finish()
            } else {
                ToastUtils.show(this, ContextProvider.getGlobalApplication().getString(R.string.grouporgmemberactivity_failed_to_quit_team__please_try_again_later))
            }
        }

        viewModel.deleteGroupLd.observe(this) {
            if (it) {
                ToastUtils.show(this, ContextProvider.getGlobalApplication().getString(R.string.delete_team_succeeded))
                finish()
            } else {
                ToastUtils.show(this, ContextProvider.getGlobalApplication().getString(R.string.delete_team_fail_please_try_again_later))
            }
        }

        // A non-null `first` means success. It is passed with `second` to the adapter to update
        // that member's state in place.
        viewModel.setOrCancelAdministratorLd.observe(this) {
            if (it?.first != null) {
                ToastUtils.show(this, ContextProvider.getGlobalApplication().getString(R.string.operation_successful))
                adapter.updateUserState(it.first!!, it.second)
            } else {
                ToastUtils.show(this, ContextProvider.getGlobalApplication().getString(R.string.operation_failed))
            }
        }

        // Points are cleared in the adapter locally, without reloading the list.
        viewModel.resetAcPointLd.observe(this){
            if(it){
                ToastUtils.show(this, "重置积分成功")
                adapter.resetAcPoint()
            } else {
                ToastUtils.show(this, "重置积分失败，请稍后再试")
            }
        }
    }

    // The dialog is prefilled with the current team nickname. Nothing happens before the current
    // user's membership has loaded.
    private fun showSetNickDialog() {
        if (this.myUserinfo == null) return
        val title = ContextProvider.getGlobalApplication().getString(R.string.please_enter_my_team_nickname)
        val hint = ContextProvider.getGlobalApplication().getString(R.string.please_enter_nickname)
        val name = this.myUserinfo?.memberAttributes?.name
        val dialog = SingleLineEditDialog(title, hint, name)
        dialog.setRightClickListener { _, _, editText ->
            if (editText.length > 40) {
                ToastUtils.show(this, ContextProvider.getGlobalApplication().getString(R.string.nickname_can_t_be_too_long))
            } else {
                LoadingMaker.showLoading(this)
                // Earlier observers are removed first, so repeated confirmations do not stack
                // observers that would each hide the loading view and show a toast.
                viewModel.updateMyMemberInfoLd.removeObservers(this)
                // `observe` can deliver the LiveData's last stored value at once, while `ready` is
                // still false. That stale result from an earlier attempt is ignored, and `ready`
                // turns true only just before the new request is sent.
                var ready = false
                viewModel.updateMyMemberInfoLd.observe(this) {
                    if (!ready) return@observe
                    LoadingMaker.hideLoading()
                    if (it) {
                        ToastUtils.show(this, ContextProvider.getGlobalApplication().getString(R.string.set_successfully))
                        // The dialog is closed only on success, so a failed attempt can be retried
                        // with the same text.
                        dialog.dismissAllowingStateLoss()
                        // The adapter's copy of the current user is updated from the entered text
                        // instead of being reloaded.
                        adapter.updateMyInfo(MemberUserInfo.createMemberAttributes(editText))
                    } else {
                        ToastUtils.show(this, ContextProvider.getGlobalApplication().getString(R.string.set_failed))
                    }
                }
                ready = true
                viewModel.updateGroupMemberInfo(groupInfo!!.gid!!, editText)
            }
        }
        dialog.show(supportFragmentManager, "set_group_nick")
    }

    // The delete request is sent only after the user confirms. Its result arrives on
    // `deleteGroupLd`.
    fun deleteGroup(){
        val bodyText = ContextProvider.getGlobalApplication().getString(R.string.grouporgmemberactivity_are_you_sure_to_delete_team_)
        val dialog = DefaultAlertDialog(this@GroupOrgMemberActivity, bodyText)
        dialog.setRightClickListener { _ ->
            viewModel.deleteGroup(groupInfo!!)
        }
        dialog.show()
    }

    fun exitGroup() {
        // The super administrator (state "2") is stopped with a toast before any confirmation
        // dialog is shown.
        if (this.myUserinfo?.state == "2") {
            ToastUtils.show(this, ContextProvider.getGlobalApplication().getString(R.string.super_administrator_cannot_quit_team))
        } else {
            val bodyText = ContextProvider.getGlobalApplication().getString(R.string.grouporgmemberactivity_are_you_sure_to_quit_team_)
            val dialog = DefaultAlertDialog(this@GroupOrgMemberActivity, bodyText)
            dialog.setRightClickListener { _ ->
                viewModel.exitGroup(groupInfo!!)
            }
            dialog.show()
        }
    }

    fun removeGroupUser(data: MemberUserInfo) {
        // Managers are refused before any dialog opens. The name shown in the dialog is the team
        // nickname when one is set, and the account nickname otherwise.
        if (data.isManager) {
            ToastUtils.show(this, ContextProvider.getGlobalApplication().getString(R.string.it_is_administrator_so_you_can_t_remove_it_from_team))
            return
        }
        val name = data.memberAttributes?.name ?: data.nickname
        val bodyText = ContextProvider.getGlobalApplication().getString(R.string.remove_name_from_team, name)
        val dialog = DefaultAlertDialog(this@GroupOrgMemberActivity, bodyText)
        dialog.setRightClickListener { _ ->
            viewModel.removeGroupUser(groupInfo!!.gid!!, data.uid)
        }
        dialog.show()
    }

    // After confirmation, asks for every member's points in this group to be reset. The result
    // arrives on `resetAcPointLd`.
    fun resetAcPoint(){
        val dialog = DefaultAlertDialog(this, "是否确认将所有人积分清0？")
        dialog.setRightClickListener {
            viewModel.resetAcPoint(groupInfo!!)
        }
        dialog.show()
    }

    // The first four entries are always the same and in a fixed order. Role-dependent entries are
    // appended after them. For example, state "1" yields seven entries: nickname, invite, copy id,
    // records, reset, export, quit.
    fun showMoreOption() {
        val hideOption = ContextProvider.getGlobalApplication().getString(R.string.set_my_team_nickname)
        val hideOptionLabmda: () -> Unit = {
            showSetNickDialog()
        }
        val hiddenComments = Pair(hideOption, hideOptionLabmda)

        val share = ContextProvider.getGlobalApplication().getString(R.string.invite_friends)
        val shareLabmda: () -> Unit = {
            ShareUtils.inviteGroup(this, groupInfo,viewModel.getComposDisposable())
        }
        val shareComments = Pair(share, shareLabmda)

        val copyId = ContextProvider.getGlobalApplication().getString(R.string.copy_group_id)
        // The copied text is an invitation URL built from the repository host, this group's id and
        // the signed-in account's uid.
        val copyIdLabmda: () -> Unit = {
            val url = Repository.get().urlHost
            val userId = Sdks.getAccount().uid
            val content = "${url}app.jsp?action=invitation&groupId=${groupInfo?.gid}&userId=${userId}"
            ClipboardUtils.clipboardCopyText(this, content)
        }
        val copyIdComments = Pair(copyId, copyIdLabmda)

        val allClockRecordsString =
            ContextProvider.getGlobalApplication().getString(R.string.view_all_clocking_records)
        val allClockRecordsLabmda: () -> Unit = {
            AllGroupUserRecordsActivity.start(this, groupInfo)
        }
        val allClockRecords = Pair(allClockRecordsString, allClockRecordsLabmda)
        val optionList = mutableListOf(hiddenComments, shareComments,
            copyIdComments,  allClockRecords)

        val quit = ContextProvider.getGlobalApplication().getString(R.string.grouporgmemberactivity_quit_team)
        val clickLabmda: () -> Unit = {
            exitGroup()
        }
        val quitComments = Pair(quit, clickLabmda)

        val deleteGroup = ContextProvider.getGlobalApplication().getString(R.string.delete_team)
        val deleteGroupLabmda: () -> Unit = {
            deleteGroup()
        }
        val deleteComments = Pair(deleteGroup, deleteGroupLabmda)

        val resetAcPoint = getString(R.string.reset_accumulate)
        val resetAcPointLambda: () -> Unit = {
            resetAcPoint()
        }
        val resetAcPointComments = Pair(resetAcPoint, resetAcPointLambda)

        val exportData = getString(R.string.export_record_data)
        val exportDataLambda: () -> Unit = {
            ExportRecordSettingActivity.start(this, groupInfo?.gid)
        }
        val exportDataComments = Pair(exportData, exportDataLambda)

        // Only state "2" gets "delete" and never gets "quit", which matches the check in
        // `exitGroup`.
        if (myUserinfo?.state == "2" ) {
            optionList.add(deleteComments)
            optionList.add(resetAcPointComments)
            optionList.add(exportDataComments)
        } else if(myUserinfo?.state == "1"){
            optionList.add(resetAcPointComments)
            optionList.add(exportDataComments)
            optionList.add(quitComments)
        }else {
            optionList.add(quitComments)
        }

        SimpleOptionSheetDialog.show(supportFragmentManager, optionList)
    }
}
