/*
 * Shows closed plans in a three-column grid with pull-to-refresh. Both the first load and each
 * refresh call viewModel.loadClosedPlans. The planClosedLd observer then replaces the adapter's
 * list, toggles the empty view and ends the refresh. A tap on an item opens PlanDetailActivity.
 * onViewCreated runs initView before initViewModel, so the adapter and refresh layout are ready
 * before any data arrives.
 */
package com.raldato.plan.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.ui.activity.PlanDetailActivity
import com.raldato.plan.ui.adapter.BaseAdapter
import com.raldato.plan.ui.adapter.PlanTodayItemAdapter
import com.raldato.plan.vm.PlanFragmentVM
import com.effective.android.base.fragment.BaseVmFragment
import com.effective.android.base.view.refreshlayout.RefreshHeader
import kotlinx.android.synthetic.main.fragment_plan_closed.*

class PlanClosedFragment : BaseVmFragment<PlanFragmentVM>() {

    override fun getViewModel(): Class<PlanFragmentVM> =
        PlanFragmentVM::class.java

    override fun getLayoutRes(): Int =
        R.layout.fragment_plan_closed

    private fun initView() {
        // Three plans per grid row.
        recycler_view.layoutManager = GridLayoutManager(context, 3)
        recycler_view.adapter = adapter
        adapter.setClickListener(object : BaseAdapter.OnItemClickListener<PlanInfo> {
            override fun click(position: Int, data: PlanInfo) {
                PlanDetailActivity.start(context, data)
            }
        })
        refresh_layout.setRefreshHeader(RefreshHeader(context))
        // A pull only starts a load; the spinner is stopped by finishRefresh in the observer.
        refresh_layout.setOnRefreshListener {
            viewModel.loadClosedPlans()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initViewModel() {
        // LiveData hands its latest value to an observer when it starts observing, so a result
        // posted before the next line still arrives.
        viewModel.loadClosedPlans()
        viewModel.planClosedLd().observe(this) {
            if (it.isNotEmpty()) {
                adapter.getDataList().clear()
                adapter.getDataList().addAll(it)
                adapter.notifyDataSetChanged()
                rl_empty.visibility = View.GONE
            } else {
                // An empty result still clears the old rows, so stale plans don't stay visible
                // behind the empty view.
                adapter.getDataList().clear()
                adapter.notifyDataSetChanged()
                rl_empty.visibility = View.VISIBLE
            }
            // Runs on every emission, including the first load, where no refresh is in progress.
            refresh_layout.finishRefresh()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initViewModel()
    }

    // Created on first access in initView and kept for the fragment's lifetime.
    private val adapter: PlanTodayItemAdapter by lazy {
        PlanTodayItemAdapter()
    }
}
