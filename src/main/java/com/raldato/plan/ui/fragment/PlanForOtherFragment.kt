/*
 * Shows the plans from the view model's planOtherLd in a pull-to-refresh list grouped by executor,
 * with a button that opens plan creation. onViewCreated sets up the views first, then subscribes
 * to the plan list and requests a load. Each emitted list is sorted into infoMap by executor id
 * and flattened into adapter items. The list reloads on pull-to-refresh and when a
 * REQUEST_CODE_CREATE result returns RESULT_OK.
 */
package com.raldato.plan.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.raldato.plan.R
import com.raldato.plan.REQUEST_CODE_CREATE
import com.raldato.plan.Sdks
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.PlanInfoAttributes
import com.raldato.plan.ui.activity.CreatePlanActivity
import com.raldato.plan.ui.activity.PlanDetailActivity
import com.raldato.plan.ui.adapter.BaseAdapter
import com.raldato.plan.ui.adapter.PlanForOtherAdapter
import com.raldato.plan.ui.adapter.PlanSuperviseAdapter
import com.raldato.plan.vm.PlanFragmentVM
import com.effective.android.base.ContextProvider
import com.effective.android.base.fragment.BaseVmFragment
import com.effective.android.base.view.dialog.SimpleOptionSheetDialog
import com.effective.android.base.view.refreshlayout.RefreshHeader
import kotlinx.android.synthetic.main.fragment_plan_for_other.*

class PlanForOtherFragment : BaseVmFragment<PlanFragmentVM>() {

    val adapter = PlanForOtherAdapter()
    // Maps an executor uid to its plans and is rebuilt from scratch on each emission. The key is
    // the current user's uid for plans they execute, and an empty string for plans with no other
    // executor.
    private val infoMap = mutableMapOf<String, MutableList<PlanInfo>>()

    private fun addToPlanMap(uid: String, planInfo: PlanInfo) {
        // Creates the list the first time a uid is seen and appends after that, so plans keep
        // their emission order within each group.
        var planList = infoMap[uid]
        if (planList == null) {
            planList = arrayListOf()
        }
        planList.add(planInfo)
        infoMap[uid] = planList
    }

    private fun initView() {
        rv_for_other.adapter = adapter
        adapter.innerClickListener = object : BaseAdapter.OnItemClickListener<PlanInfo> {
            override fun click(position: Int, data: PlanInfo) {
                PlanDetailActivity.start(context, data)
            }
        }
        rv_for_other.layoutManager = LinearLayoutManager(context)
        iv_back.setOnClickListener {
            activity?.finish()
        }
        fl_add.setOnClickListener {
            // Both options build a plan with type 1 and fresh attributes. They differ only in
            // superviseFlag, which is 1 for the first option and 0 for the second.
            SimpleOptionSheetDialog.show(requireFragmentManager(),
                    ContextProvider.getGlobalContext().getString(R.string.supervise_me_do),
                    f@{
                        val planInfo = PlanInfo().apply {
                            type = 1
                            attributes = PlanInfoAttributes()
                            attributes!!.superviseFlag = 1
                        }
                        CreatePlanActivity.start(this, planInfo)
                    },
                    ContextProvider.getGlobalContext().getString(R.string.supervise_ta_do),
                    f2@{
                        val planInfo = PlanInfo().apply {
                            type = 1
                            attributes = PlanInfoAttributes()
                            attributes!!.superviseFlag = 0
                        }
                        CreatePlanActivity.start(this, planInfo)
                    })
        }
        refresh_layout.setRefreshHeader(RefreshHeader(context))
        refresh_layout.setOnRefreshListener {
            viewModel.loadForOtherPlan()
        }
    }

    override fun getViewModel(): Class<PlanFragmentVM> {
        return PlanFragmentVM::class.java
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initViewModel() {
        // The uid is read once here, and every later emission groups plans against this value.
        val self = Sdks.getAccount().uid
        viewModel.planOtherLd().observe(this@PlanForOtherFragment, androidx.lifecycle.Observer { planList ->
            adapter.clear()
            // The adapter and the map are both cleared on each emission, so a reload replaces the
            // list rather than appending to it.
            infoMap.clear()
            planList.forEach { plan ->
                if (plan.iAmExecutor()) {
                    addToPlanMap(self, plan)
                } else {
                    // group under the last executor other than the current user, or "" if none
                    var otherExecutorId = ""
                    if (!plan.executorList.isNullOrEmpty()) {
                        plan.executorList?.forEach {
                            if (self != it) {
                                otherExecutorId = it
                            }
                        }
                    }
                    addToPlanMap(otherExecutorId, plan)
                }
            }
            val data = arrayListOf<PlanSuperviseAdapter.PlanSuperviseItem>()
            if (infoMap[self] != null) {
                data.add(PlanSuperviseAdapter.PlanSuperviseItem(self, infoMap[self]!!))
            }
            infoMap.filter { it.key != self && it.key.isNotEmpty() }.forEach {
                data.add(PlanSuperviseAdapter.PlanSuperviseItem(it.key, it.value))
            }
            if (infoMap[""] != null) {
                data.add(PlanSuperviseAdapter.PlanSuperviseItem("", infoMap[""]!!))
            }
            adapter.dataList.addAll(data)
            adapter.notifyDataSetChanged()
            // Stops the pull-to-refresh animation once the list is rebuilt, whatever triggered the
            // load.
            refresh_layout.finishRefresh()
        })
        // The load is requested after observe so that its result reaches the observer.
        viewModel.loadForOtherPlan()
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_plan_for_other
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only for request code 1 with RESULT_OK. Any other result leaves the list
        // unchanged.
        if (requestCode == REQUEST_CODE_CREATE && resultCode == Activity.RESULT_OK) {
            viewModel.loadForOtherPlan()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first, because the observer writes to adapter and refresh_layout,
        // which initView configures.
        initView()
        initViewModel()
    }
}
