/*
 * Shows one team's members ranked by points for a single plan, loads more pages as the list is
 * scrolled, and lets managers change admin roles or remove members. The public start looks up the
 * team by id and then opens the screen with the team and plan passed as serializable extras.
 * onCreate closes the screen if either id is missing; otherwise initView wires up the list and
 * menus, and initViewModel requests the first page and observes the view model's LiveData results.
 * The paging fields are shared between the scroll listener and the more-page observer, and
 * myUserinfo, filled by the first load, controls which actions are offered.
 */
package com.raldato.plan.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.R
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.team.GroupInfo
import com.raldato.plan.data.bean.team.MemberUserInfo
import com.raldato.plan.data.state.UserState
import com.raldato.plan.ui.adapter.BaseAdapter
import com.raldato.plan.ui.adapter.GroupMemberAccumulatePointsAdapter
import com.raldato.plan.ui.common.CommonVmActivity
import com.raldato.plan.ui.dialog.DefaultAlertDialog
import com.raldato.plan.ui.dialog.SingleLineEditDialog
import com.raldato.plan.utils.ShareUtils
import com.raldato.plan.vm.GroupOrgVM
import com.effective.android.base.ContextProvider
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.LogUtils
import com.effective.android.base.view.dialog.LoadingMaker
import com.effective.android.base.view.dialog.SimpleOptionSheetDialog
import io.reactivex.disposables.Disposable

class PlanGroupMemberActivity : CommonVmActivity<GroupOrgVM>() {

    companion object {
        /**
         * Does nothing when the team is null; both objects are sent as serializable extras, which
         * the lazy properties read back.
         */
        private fun start(activity: Context, group: GroupInfo?, info: PlanInfo?) {
            group ?: return
            val intent = Intent(activity, PlanGroupMemberActivity::class.java)
            intent.putExtra("extra_group", group)
            intent.putExtra("extra_plan", info)
            activity.startActivity(intent)
        }

        /**
         * Returns silently unless a context, a team id and a plan with a planId are all present;
         * the team is loaded on IO and the result is delivered on the main thread.
         */
        fun start(context: Context?, groupId: String?, info: PlanInfo?) {
            groupId ?: return
            context ?: return
            info?.planId ?: return
            // Declared before it is assigned so the success callback can dispose the subscription
            // once a team arrives, which stops later emissions from opening the screen again.
            var disposable: Disposable? = null
            disposable =
                Repository.get().loadGroupById(groupId).compose(RxSchedulers.flowableIoToMain())
                    .subscribe({
                        it ?: return@subscribe
                        start(context, it, info)
                        disposable?.apply {
                            if (!isDisposed) {
                                dispose()
                            }
                        }
                    }, {
                        // On error only the stack trace is printed and no screen opens.
                        it.printStackTrace()
                    })

        }

        const val TAG = "PlanGroupMemberActivity"
    }

    override fun getViewModelClass() = GroupOrgVM::class.java

    override fun getLayoutRes() = R.layout.activity_group_member_detail

    /**
     * as? yields null when the extra is absent or of another type; onCreate closes the screen in
     * that case.
     */
    val groupInfo: GroupInfo? by lazy {
        intent.getSerializableExtra("extra_group") as? GroupInfo
    }

    val planInfo: PlanInfo? by lazy {
        intent.getSerializableExtra("extra_plan") as? PlanInfo
    }

    /**
     * Holds the last page loaded; it starts at 1 because the first load covers page 1.
     */
    var page = 1
    /**
     * Turns false once a page returns fewer than 10 members.
     */
    var hasMore = true
    /**
     * Set while a more-page request is in flight so repeated idle scrolls don't send duplicates.
     */
    var loadingMore = false

    var adapter = GroupMemberAccumulatePointsAdapter()

    /**
     * The current user's membership in this team, taken from the first load; while it is null, the
     * long-press options and the nickname dialog do nothing.
     */
    private var myUserinfo: MemberUserInfo? = null

    private fun showSetNickDialog() {
        myUserinfo ?: return
        val dialog = SingleLineEditDialog(
            ContextProvider.getGlobalApplication().getString(R.string.please_enter_my_team_nickname),
            ContextProvider.getGlobalApplication().getString(R.string.please_enter_nickname),
            myUserinfo?.memberAttributes?.name
        )
        // The third argument is the entered text; anything over 40 characters is rejected before a
        // request is sent.
        dialog.setRightClickListener { _, _, editText ->
            if (editText.length > 40) {
                ToastUtils.show(this, ContextProvider.getGlobalApplication().getString(R.string.nickname_can_t_be_too_long))
            } else {
                LoadingMaker.showLoading(this)
                // Old observers are removed so each submission has exactly one. LiveData hands its
                // last stored value to a new observer right away, so ready stays false during
                // observe and that stale result from an earlier attempt is skipped.
                viewModel.updateMyMemberInfoLd.removeObservers(this)
                var ready = false
                viewModel.updateMyMemberInfoLd.observe(this) {
                    if (!ready) return@observe
                    LoadingMaker.hideLoading()
                    if (it) {
                        ToastUtils.show(this, ContextProvider.getGlobalApplication().getString(R.string.set_successfully))
                        dialog.dismissAllowingStateLoss()
                        // On success the adapter is patched locally instead of reloading the list.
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This check and the next one guard every later groupInfo!!.gid!! and planId!! in this
        // class.
        if (groupInfo?.gid == null) {
            ToastUtils.show(this, ContextProvider.getGlobalApplication().getString(R.string.missing_team_information))
            finish()
            return
        }
        planInfo?.planId ?: let {
            ToastUtils.show(this, ContextProvider.getGlobalApplication().getString(R.string.missing_plan_information))
            finish()
            return
        }
        initView()
        initViewModel()
    }


    fun initList() {

        val lm = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.listView).layoutManager = lm
        findViewById<RecyclerView>(R.id.listView).adapter = adapter

        adapter.setInnerClickListener(object : BaseAdapter.OnItemClickListener<MemberUserInfo> {
            override fun click(position: Int, data: MemberUserInfo) {
                // A tap opens the tapped member's records in this team.
                UserRecordsActivity.start(this@PlanGroupMemberActivity, data, groupInfo!!.gid)
            }
        })

        adapter.setInnerLongClickListener(object :
            BaseAdapter.OnItemClickListener<MemberUserInfo> {
            override fun click(position: Int, data: MemberUserInfo) {
                val list = ArrayList<Pair<String, () -> Unit>>()
                // Users who aren't managers get no long-press menu at all.
                if (myUserinfo?.isManager != true){
                    return
                }
                // Only a current user in state "2" can toggle admin: a target in "0" can be
                // promoted, one in "1" demoted, and one in "2" gets an entry that only shows a
                // toast.
                if (myUserinfo?.state == "2") {
                    when (data.state) {
                        "0" -> {
                            list.add(ContextProvider.getGlobalApplication().getString(R.string.set_as_administrator) to {
                                viewModel.setOrCancelAdministrator(groupInfo!!.gid!!, data.uid, true)
                            })
                        }
                        "1" -> {
                            list.add(ContextProvider.getGlobalApplication().getString(R.string.cancel_administrator) to {
                                viewModel.setOrCancelAdministrator(groupInfo!!.gid!!, data.uid, false)
                            })
                        }
                        "2" -> {
                            list.add(ContextProvider.getGlobalApplication().getString(R.string.cancel_administrator) to {
                                ToastUtils.show(
                                    this@PlanGroupMemberActivity,
                                    ContextProvider.getGlobalApplication().getString(R.string.cannot_operate_on_super_administrator)
                                )
                            })
                        }
                    }
                }
                // Removal is offered to users in state "1" or "2"; removeGroupUser still refuses
                // to remove managers.
                if (myUserinfo?.state == "1" || myUserinfo?.state == "2") {
                    list.add(ContextProvider.getGlobalApplication().getString(R.string.remove_members_) to {
                        removeGroupUser(data)
                    })
                }
                // An empty option list shows no sheet.
                if (list.isNotEmpty()) {
                    SimpleOptionSheetDialog.show(supportFragmentManager, list, data.nickname)
                }

            }
        })

        findViewById<RecyclerView>(R.id.listView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Paging is skipped while the list is empty.
                if (recyclerView.adapter == null || recyclerView.adapter!!.itemCount == 0) {
                    return
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val lastVisiblePosition = lm.findLastVisibleItemPosition()
                    LogUtils.i(
                        "GroupOrgMemberActivity",
                        "lastVisiblePosition:" + lastVisiblePosition + "layout.itemCount:" + lm.itemCount
                    )
                    // Loads only when scrolling stops within the last two items, e.g. with 10
                    // items a last visible position of 8 passes (8 >= 8) and requests page 2.
                    if (lastVisiblePosition >= lm.itemCount - 2 && hasMore && !loadingMore) {
                        // The page number goes up once the requested page arrives, so page 2 is
                        // the first one fetched here and page 1 comes from the first load.
                        loadingMore = true
                        viewModel.getGroupOrgMemberMorePage(
                            groupInfo!!.gid!!, page + 1, planInfo?.planId!!
                        )
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    @SuppressLint("NotifyDataSetChanged", "SetTextI18n")
    fun initView() {
        // The title combines the plan title with the ranking label.
        findViewById<TextView>(R.id.tv_title).text = "${planInfo?.title}-${getString(R.string.score_ranking)}"
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        initList()
        findViewById<ImageView>(R.id.iv_more).setOnClickListener {
            showMoreOption()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun initViewModel() {
        // The first load takes the whole team object and emits a pair of the current user's
        // membership and the member list.
        viewModel.getGroupOrgMember(groupInfo!!, planInfo!!.planId!!)
        viewModel.getGroupUserInfoLd.observe(this) {
            myUserinfo = it.first
            if (myUserinfo != null) {
                // Caches the user's membership for this team id in UserState.
                UserState.addUserGroupInfoMap(groupInfo!!.gid!!, myUserinfo!!)
            }
            // The list is replaced only when both the user's info and a non-empty list arrived;
            // otherwise the adapter keeps its data.
            if (myUserinfo != null && it.second != null && it.second!!.isNotEmpty()) {
                adapter.update(myUserinfo!!, it.second!!)
            }
        }
        viewModel.getGroupUserInfoMorePageLd.observe(this) {
            // Cleared on every result, even an empty one, so a later scroll can retry; page and
            // hasMore change only when members arrive, e.g. 10 members keep hasMore true and 7 set
            // it false.
            loadingMore = false
            if (null != it && it.isNotEmpty()) {
                page += 1
                hasMore = it.size >= 10
                adapter.add(it)
            }
        }

        // Emits the removed member, or null on failure; on success only that row is removed from
        // the adapter.
        viewModel.removeUserLd.observe(this) {
            if (it == null) {
                ToastUtils.show(this, ContextProvider.getGlobalApplication().getString(R.string.remove_failed))
            } else {
                ToastUtils.show(this, ContextProvider.getGlobalApplication().getString(R.string.removed_successfully))
                adapter.remove(it)
                return@observe
            }
        }

        // The pair's first value is the member id and the second is the new state; a null id means
        // the request failed.
        viewModel.setOrCancelAdministratorLd.observe(this) {
            if (it?.first == null) {
                ToastUtils.show(this, ContextProvider.getGlobalApplication().getString(R.string.operation_failed))
                return@observe
            } else {
                ToastUtils.show(this, ContextProvider.getGlobalApplication().getString(R.string.operation_successful))
                adapter.updateUserState(it.first!!, it.second)
            }
        }
    }

    fun removeGroupUser(data: MemberUserInfo) {
        // Managers are refused before any dialog is shown.
        if (data.isManager) {
            ToastUtils.show(
                this,
                ContextProvider.getGlobalApplication().getString(R.string.it_is_administrator_so_you_can_t_remove_it_from_team)
            )
            return
        }
        // Uses the member's team nickname attribute when it is set, otherwise the account
        // nickname.
        val name = data.memberAttributes?.name?.let { data.memberAttributes?.name!! }
            ?: run { data.nickname }
        val dialog = DefaultAlertDialog(
            this, ContextProvider.getGlobalApplication().getString(R.string.remove_name_from_team, name)
        )
        dialog.setRightClickListener {
            // The request is sent only after confirmation; its result arrives through
            // removeUserLd.
            viewModel.removeGroupUser(groupInfo!!.gid!!, data.uid)
        }
        dialog.show()
    }

    fun showMoreOption() {
        val list = mutableListOf<Pair<String, (() -> Unit)>>()
        list.add(ContextProvider.getGlobalApplication().getString(R.string.set_my_team_nickname) to {
            showSetNickDialog()
        })
        list.add(ContextProvider.getGlobalApplication().getString(R.string.invite_friends) to {
            // The invite uses the view model's composite disposable for its background work.
            ShareUtils.inviteGroup(this, groupInfo, viewModel.composDisposable)
        })
        list.add(ContextProvider.getGlobalApplication().getString(R.string.view_all_clocking_records) to {
            AllGroupUserRecordsActivity.start(this@PlanGroupMemberActivity, groupInfo)
        })
        SimpleOptionSheetDialog.show(supportFragmentManager, list)
    }
}
