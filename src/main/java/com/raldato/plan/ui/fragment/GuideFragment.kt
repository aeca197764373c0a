/*
 * Shows the guide screen, a list built from the app-init data in HomeState followed by two fixed
 * trailing entries. The adapter's click handlers create plans, finish the activity, or move the
 * shared MainActivityVM to its home state. Both setup steps run in onViewCreated because they use
 * requireView and viewLifecycleOwner, which exist only after the view is created. A successful
 * plan creation on createPlanLd also leads to home state.
 */
package com.raldato.plan.ui.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanModel
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.ui.activity.PlanModelActivity
import com.raldato.plan.ui.adapter.GuidePlanAdapter
import com.raldato.plan.vm.GuideFragmentVM
import com.raldato.plan.vm.MainActivityVM
import com.effective.android.base.fragment.BaseVmFragment
import com.effective.android.base.toast.ToastUtils

class GuideFragment :  BaseVmFragment<GuideFragmentVM>(){
    private val shareVM by lazy { getShareViewModel(MainActivityVM::class.java) }
    /**
     * The adapter is lazy, so it is built on first use in initView, while context is non-null.
     */
    private val adapter by lazy { GuidePlanAdapter(context!!) }
    private fun initView() {
        val typeface = Typeface.createFromAsset(context?.assets, "AlibabaPuHuiTi-2-95-ExtraBold.ttf")
        requireView().findViewById<TextView>(R.id.tv_title).setTypeface(typeface)

        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        // Plan creation goes through the fragment's own view model, and its result comes back
        // through createPlanLd.
        this.adapter.setClkCreatePlan {
            viewModel.createPlanList(it)
        }
        this.adapter.setClkQuitApp {
            activity?.finish()
        }
        this.adapter.setClkToHome {
            shareVM.toHomeState()
            // PlanModelActivity starts with 0 only while the fragment is attached to an activity.
            activity?.let { PlanModelActivity.start(it, 0) }
        }
        this.adapter.setClkCreateFor {
            shareVM.toHomeState()
            ToastUtils.show(context!!, "TODO 创建计划")
        }

    }

    private fun initViewModel() {
        // Each emission rebuilds the whole list: the guide plans, if any, then two PlanModel
        // entries with guideType 1 and 2. With three guide plans, for example, the adapter gets
        // five items.
        HomeState.get().appInitLd().observe(viewLifecycleOwner, Observer{
            val items = arrayListOf<PlanModel>()
            it.guidePlan?.let {
                items.addAll(it)
            }
            val model = PlanModel()
            model.guideType = 1
            items.add(model)

            val model1 = PlanModel()
            model1.guideType = 2
            items.add(model1)
            // planAssetDict is passed along with the items, and notifyDataSetChanged then redraws
            // every row.
            adapter.setData(items, it.planAssetDict)
            adapter.notifyDataSetChanged()
        })
        viewModel.createPlanLd().observe(viewLifecycleOwner, Observer{
            shareVM.toHomeState()
        })

    }

    override fun getLayoutRes(): Int = R.layout.fragment_guide_layout

    override fun getViewModelClass(): Class<GuideFragmentVM> = GuideFragmentVM::class.java

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initViewModel()
    }
}
