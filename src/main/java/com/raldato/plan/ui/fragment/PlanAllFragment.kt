/*
 * Shows every plan in a pull-to-refresh list and keeps it in step with the view models. When the
 * view is created, it wires up the RecyclerView spacing, the item click, delete and drag handlers,
 * and the refresh header. Loading and observer registration then run once, guarded by
 * loadPlanDataAlready. Each plan list that arrives is sorted, handed to both the adapter and the
 * app widget repository, and ends the refresh spinner. Deleting goes through a confirmation dialog
 * to PlanDetailVM, whose boolean result is shown as a toast.
 */
package com.raldato.plan.ui.fragment

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanAndExt
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.ui.activity.PlanDetailActivity
import com.raldato.plan.ui.adapter.BaseAdapter
import com.raldato.plan.ui.adapter.PlanAllAdapter
import com.raldato.plan.ui.dialog.DefaultAlertDialog
import com.raldato.plan.ui.item.ItemTouchHelperCallback
import com.raldato.plan.vm.PlanDetailVM
import com.raldato.plan.vm.PlanFragmentVM
import com.effective.android.base.ContextProvider
import com.effective.android.base.fragment.BaseVmFragment
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.dp
import com.effective.android.base.view.refreshlayout.RefreshHeader
import kotlinx.android.synthetic.main.fragment_plan_all.*
import java.util.Collections

class PlanAllFragment : BaseVmFragment<PlanFragmentVM>() {

    /**
     * Set at the end of initViewModel, so that a recreated view neither reloads nor adds a second
     * set of observers. Those observers are bound to the fragment lifecycle, not the view
     * lifecycle, so they survive the view.
     */
    var loadPlanDataAlready = false

    private val adapter = PlanAllAdapter()

    /**
     * Lazy, so the shared view model is only requested when first used, once the fragment is
     * attached.
     */
    private val planDetailVM by lazy { getShareViewModel(PlanDetailVM::class.java) }

    override fun getLayoutRes() = R.layout.fragment_plan_all

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initViewModel()
    }

    override fun onResume() {
        super.onResume()
        // Reloads only when isAllDispose() returns true, so a plain resume does not refetch the
        // list.
        if (viewModel.isAllDispose()) {
            viewModel.loadAllPlans()
        }
    }


    private fun initView() {
        rv_plan_all.adapter = adapter
        rv_plan_all.layoutManager = LinearLayoutManager(context)
        rv_plan_all.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Every item gets 12dp above it, and only the last adapter position also gets 60dp
                // below it. With 5 items, position 4 gets both offsets.
                val pos = parent.getChildAdapterPosition(view)
                outRect.top = 12.dp()
                if (pos == adapter.itemCount - 1) {
                    outRect.bottom = 60.dp()
                }
            }

        })
        adapter.setClickListener(object : BaseAdapter.OnItemClickListener<PlanAndExt> {
            override fun click(position: Int, data: PlanAndExt) {
                PlanDetailActivity.start(context, data)
            }
        })
        adapter.setDeletePlanClick { plan ->
            showDeleteDialog(plan)
        }

        ItemTouchHelper(
            ItemTouchHelperCallback(
                adapter,
                object : ItemTouchHelperCallback.OnDragMoveListener<PlanAndExt> {
                    // Persists the dragged item's ext with the value 2 through the fragment view
                    // model.
                    override fun drag(data: PlanAndExt) {
                        viewModel.savePlanExt(data.ext, 2)
                    }
                }, false, true
            )
        ).attachToRecyclerView(rv_plan_all)

        refresh_layout.setRefreshHeader(RefreshHeader(context))
        // The spinner this starts is closed in the plans observer, once new data arrives.
        refresh_layout.setOnRefreshListener { viewModel.loadAllPlans() }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initViewModel() {
        if (loadPlanDataAlready) return
        viewModel.loadAllPlans()
        viewModel.loadAllStatistics()

        if (!Sdks.getAccount().isVisitor()) {
            viewModel.loadMyPlans()
        }
        viewModel.plansLd().observe(this) {
            // Sorts the emitted list in place, so the adapter and the widget repository each
            // receive their own copy in the same order.
            Collections.sort(it, PlanAndExt.PlanOperationComparator())
            adapter.setDataList(it.toMutableList())
            Repository.get().resetAppWidgetPlanInfo(it.toMutableList())
            // A full refresh, because sorting can change both the contents and the order of the
            // list.
            adapter.notifyDataSetChanged()
            refresh_layout.finishRefresh()
        }
        HomeState.get().statisticsMapLd().observe(this) {
            // Statistics come from the HomeState singleton independently of the plan list, so
            // either one may arrive first.
            adapter.setStatisticsMap(it)
            adapter.notifyDataSetChanged()
        }
        planDetailVM.deletePlanLd().observe(this) {
            if (it) {
                ToastUtils.show(
                    context!!,
                    ContextProvider.getGlobalApplication().getString(R.string.delete_success)
                )
            } else {
                ToastUtils.show(
                    context!!,
                    ContextProvider.getGlobalApplication().getString(R.string.delete_fail)
                )
            }
        }

        // Called only after the loads have started and every observer is registered.
        viewModel.handlePlanOrderAndCategoryDelay()
        loadPlanDataAlready = true
    }


    private fun showDeleteDialog(plan: PlanInfo?) {
        val dialog = DefaultAlertDialog(
            context!!,
            ContextProvider.getGlobalApplication()
                .getString(R.string.are_you_sure_to_delete_this_plan_)
        )
        // A null plan skips the view model and shows the failure toast directly.
        dialog.setRightClickListener { _ ->
            if (plan != null) {
                planDetailVM.deletePlan(plan)
            } else {
                ToastUtils.show(
                    context!!,
                    ContextProvider.getGlobalApplication().getString(R.string.delete_fail)
                )
            }
        }
        dialog.show()
    }

    override fun getViewModel() = PlanFragmentVM::class.java

    /**
     * Gives outside callers access to the same adapter instance that this fragment fills.
     */
    public fun getAdapter(): PlanAllAdapter = adapter
}
