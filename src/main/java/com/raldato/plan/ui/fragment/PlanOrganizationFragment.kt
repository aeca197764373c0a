/*
 * Shows organization groups and their plans in a list fed by PlanFragmentVM. setGroupData copies
 * groups into groupList, and initViewModel, onResume (when isOrgDispose is true) and setGroupData
 * pass groups to loadOrganizationTab, whose planOrganizationLd emissions replace the adapter
 * contents. Row clicks open team editing, plan creation or group records, or go to the view model
 * with a plan. Pull-to-refresh calls syncMyGroup, and setGroupData ends the refresh animation. A
 * PlanCheckVM from getShareViewModel is passed along with plan clicks and activity results.
 */
package com.raldato.plan.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.R
import com.raldato.plan.data.bean.ImageData
import com.raldato.plan.data.bean.PlanAndExt
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.team.GroupInfo
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.ui.activity.AllGroupUserRecordsActivity
import com.raldato.plan.ui.activity.CreatePlanActivity
import com.raldato.plan.ui.activity.TeamCreateActivity
import com.raldato.plan.ui.adapter.BaseAdapter
import com.raldato.plan.ui.adapter.PlanOrganizationAdapter
import com.raldato.plan.ui.item.ItemTouchHelperCallback
import com.raldato.plan.ui.viewholder.PlanOrganizationViewHolder
import com.raldato.plan.vm.PlanCheckVM
import com.raldato.plan.vm.PlanFragmentVM
import com.effective.android.base.fragment.BaseVmFragment
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.GsonUtils
import com.effective.android.base.view.refreshlayout.RefreshHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class PlanOrganizationFragment : BaseVmFragment<PlanFragmentVM>() {

    /**
     * Set in initViewModel, so a plan click or activity result before that passes null to the view
     * model.
     */
    private var planCheckVM: PlanCheckVM? = null
    private val adapter = PlanOrganizationAdapter()
    /**
     * Keeps the latest groups so they can be loaded once the view exists and reloaded in onResume.
     */
    val groupList: MutableList<GroupInfo> = mutableListOf()

    override fun getLayoutRes(): Int {
        return R.layout.fragment_plan_org
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initViewModel()
    }

    private fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rv_plan_today).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rv_plan_today).layoutManager = LinearLayoutManager(context)
        adapter.setTeamClickListener(object : BaseAdapter.OnItemClickListener<GroupInfo> {
            override fun click(position: Int, data: GroupInfo) {
                TeamCreateActivity.start(this@PlanOrganizationFragment, data)
            }
        })
        // Checks run in order: itemType 1 with a group opens plan creation, itemType 2 with a
        // group opens the group's records, and any other row with a plan goes to the view model. A
        // type 1 or 2 row without a group falls through to the plan check.
        adapter.setInnerClickListener(object : BaseAdapter.OnItemClickListener<PlanOrganizationViewHolder.PlanGroupWrapData> {
            override fun click(position: Int, data: PlanOrganizationViewHolder.PlanGroupWrapData) {
                when {
                    data.itemType == 1 && data.groupInfo != null -> {
                        val info = PlanInfo()
                        // The new plan is preset to type 3 and the group's gid, so the creation
                        // screen starts tied to this group.
                        info.type = 3
                        info.groupOrgId = data.groupInfo!!.gid
                        CreatePlanActivity.start(this@PlanOrganizationFragment, info)
                    }
                    data.itemType == 2 && data.groupInfo != null -> {
                        AllGroupUserRecordsActivity.start(context, data.groupInfo!!)
                    }
                    data.planInfo != null -> {
                        viewModel.fragmentClickPlan(this@PlanOrganizationFragment, data.planInfo!!, planCheckVM)
                    }
                }
            }
        })
        adapter.setInnerDragListener(object : ItemTouchHelperCallback.OnDragMoveListener<PlanAndExt> {
            override fun drag(data: PlanAndExt) {
                // Saves the dragged plan's ext with argument 1 once the drag move ends.
                viewModel.savePlanExt(data.ext, 1)
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setRefreshHeader(RefreshHeader(context))
        // The refresh spinner is stopped only in setGroupData, not here.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            viewModel.syncMyGroup()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initViewModel() {
        // Uses whatever groupList holds, which may have been filled by setGroupData before the
        // view existed.
        viewModel.loadOrganizationTab(groupList)
        HomeState.get().statisticsMapLd().observe(this) {
            // A statistics change redraws every row without changing the items.
            adapter.notifyDataSetChanged()
        }
        viewModel.planOrganizationLd().observe(this) {
            // Each emission replaces the whole list: clear, then add each item, so no rows from an
            // earlier load remain.
            adapter.clear()
            it.forEach { item ->
                adapter.add(item)
            }
            adapter.notifyDataSetChanged()
        }
        planCheckVM = getShareViewModel(PlanCheckVM::class.java)
        planCheckVM?.clockInLd()?.observe(this) {
            // A null clock-in result is treated as failure and shows a toast.
            if (it == null) {
                ToastUtils.show(requireView().findViewById<RecyclerView>(R.id.rv_plan_today).context, "打卡失败")
            }
        }

    }

    override fun getViewModelClass(): Class<PlanFragmentVM> {
        return PlanFragmentVM::class.java
    }

    override fun onResume() {
        super.onResume()
        // Reloads only when the view model reports the organization load as disposed, reusing the
        // stored groups.
        if (viewModel.isOrgDispose()) {
            viewModel.loadOrganizationTab(groupList)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // REQUEST_CODE_EDIT_TEAM returns an edited team. Its row is patched in place only when the id is
        // present and the name or icon changed. Every result is still passed on to the view model.
        if (requestCode == TeamCreateActivity.REQUEST_CODE_EDIT_TEAM && resultCode == Activity.RESULT_OK) {
            val groupId = data?.getStringExtra("extra_group_id")
            val teamName = data?.getStringExtra("extra_team_name")
            val icon = GsonUtils.getObj(data?.getStringExtra("extra_team_icon"), ImageData::class.java)
            if (groupId != null && (teamName != null || icon != null)) {
                adapter.update(groupId, teamName, icon)
            }
        }
        viewModel.fragmentOnActivityResult(this, requestCode, resultCode, data, planCheckVM)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * May run as soon as the pager holds this fragment, before it is attached; the groups are then
     * kept and loaded once its view exists.
     */
    fun setGroupData(data: List<GroupInfo>) {
        groupList.clear()
        groupList.addAll(data)
        // Before the view exists only the copy is kept; initViewModel loads it later.
        if (view == null) return
        // Creates the view model here if the base class has not done so yet; an exception from
        // this lookup is ignored.
        if (!viewModelIsInit) {
            try {
                viewModel = ViewModelProviders.of(this).get(getViewModelClass())
            } catch (e: Exception) {
            }
        }
        // Loads the list passed in, which matches groupList after the copy above.
        viewModel?.loadOrganizationTab(data)

        // Ends the pull-to-refresh that the refresh listener started.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
    }

}
