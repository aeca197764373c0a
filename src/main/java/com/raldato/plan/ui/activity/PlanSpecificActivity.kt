/*
 * Shows a three-column grid of plans taken from one of two folded lists in PlanState, chosen by an
 * int type passed in the intent. Tapping a plan opens PlanDetailActivity for that plan.
 */
package com.raldato.plan.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.state.PlanState
import com.raldato.plan.ui.adapter.BaseAdapter
import com.raldato.plan.ui.adapter.PlanTodayItemAdapter
import com.raldato.plan.ui.common.CommonActivity
import kotlinx.android.synthetic.main.activity_plan_spefic_layout.*

class PlanSpecificActivity : CommonActivity() {

    companion object {
        fun start(context: Context?, planType: Int) {
            if (context == null) return
            Intent(context, PlanSpecificActivity::class.java).run {
                putExtra("extra_fold_plan_type", planType)
                context.startActivity(this)
            }
        }
        /**
         * These two values are what start stores under extra_fold_plan_type and what onCreate
         * switches on to pick the title and the list.
         */
        val TYPE_PLAN_TODAY_DONE = 0
        val TYPE_PLAN_INFREQUENT = 1
    }

    private val adapter by lazy {
        PlanTodayItemAdapter()
    }

    private val planType by lazy {
        // A missing extra falls back to TYPE_PLAN_TODAY_DONE. For example, start(ctx, 1) shows the
        // infrequent plans, while an intent without the extra shows today's done plans.
        intent.getIntExtra("extra_fold_plan_type", TYPE_PLAN_TODAY_DONE)
    }

    override fun getLayoutRes(): Int = R.layout.activity_plan_spefic_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title_bar.setLeftIconClickListener {
            finish()
        }
        recycler_view.layoutManager = GridLayoutManager(this, 3)
        recycler_view.adapter = adapter
        adapter.setClickListener(object : BaseAdapter.OnItemClickListener<PlanInfo> {
            override fun click(position: Int, data: PlanInfo) {
                PlanDetailActivity.start(this@PlanSpecificActivity, data)
            }
        })
        // The chosen PlanState list is added into adapter.dataList only once, in onCreate. Any
        // type value other than 0 or 1 matches neither branch, so the grid stays empty and the
        // title is not set.
        when (planType) {
            TYPE_PLAN_TODAY_DONE -> {
                title_bar.setTitle(getString(R.string.today_done_plan))
                adapter.dataList.clear()
                adapter.dataList.addAll(PlanState.foldPlanTodayDoneList)
            }
            TYPE_PLAN_INFREQUENT -> {
                title_bar.setTitle(getString(R.string.infrequently_plan))
                adapter.dataList.clear()
                adapter.dataList.addAll(PlanState.foldPlanInfrequentList)
            }
        }
    }
}
