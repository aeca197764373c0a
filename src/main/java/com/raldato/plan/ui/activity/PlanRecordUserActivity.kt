/*
 * Shows which users clocked in for one plan on a chosen day. The plan arrives as a serializable
 * intent extra. The view model loads the clock-in users for that plan and date, and an observer
 * refills the list, the count label and the empty view. Picking another date in the dialog updates
 * currentDate and starts another load, and its result comes back through the same observer.
 */
package com.raldato.plan.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.ui.adapter.PlanMemberAdapter
import com.raldato.plan.ui.common.CommonVmActivity
import com.raldato.plan.vm.RecordUserVM
import com.effective.android.base.ContextProvider
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.DateUtils
import com.effective.android.base.view.dialog.PickDateDialog
import kotlinx.android.synthetic.main.activity_plan_record_user_layout.*
import java.util.Date

class PlanRecordUserActivity : CommonVmActivity<RecordUserVM>() {

    companion object {
        /**
         * Does nothing unless both the context and the plan are non-null, so the screen is only
         * opened with a plan extra attached.
         */
        fun start(context: Context?, planInfo: PlanInfo?) {
            if (context == null || planInfo == null) return
            Intent(context, PlanRecordUserActivity::class.java).apply {
                putExtra("extra_plan", planInfo)
                context.startActivity(this)
            }
        }
    }

    /**
     * The as? cast gives null when the extra is missing or is not a PlanInfo, and initView checks
     * for that null.
     */
    private val plan by lazy {
        intent.getSerializableExtra("extra_plan") as? PlanInfo
    }

    private val adapter by lazy {
        PlanMemberAdapter()
    }

    /**
     * Today's date in yyyy-MM-dd form. The same string is shown in tv_date, passed to the loader
     * and used as the dialog's starting selection.
     */
    private var currentDate: String = DateUtils.formatDate(Date(), "yyyy-MM-dd")

    override fun getLayoutRes(): Int = R.layout.activity_plan_record_user_layout

    override fun getViewModel(): Class<RecordUserVM> = RecordUserVM::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initView runs before initViewModel, so the adapter is attached to listView before the
        // first user list is delivered.
        initView()
        initViewModel()
    }

    private fun initView() {
        // Without a plan only a toast is shown. Returning here leaves the toolbar, the date views
        // and the list unconfigured.
        if (plan == null) {
            val string = ContextProvider.globalApplication.getString(R.string.missing_plan_information)
            ToastUtils.show(this, string)
            return
        }
        toolbar.setNavigationOnClickListener {
            finish()
        }
        tv_date.text = currentDate
        tv_date.setOnClickListener {
            selectDate()
        }
        fl_switch.setOnClickListener {
            selectDate()
        }
        listView.layoutManager = LinearLayoutManager(this)
        listView.adapter = adapter
        adapter.groupId = plan?.groupOrgId
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    private fun initViewModel() {
        viewModel.loadClockUserListByDate(plan?.planId, currentDate)
        viewModel.clockUserListLd().observe(this) { userList ->
            tv_user_count.text=ContextProvider.globalApplication.getString(R.string.number_of_clocks_in_d, userList.size)
            adapter.dataList.clear()
            val dataList = userList.map {
                PlanMemberAdapter.PlanMemberData(0, it)
            }
            adapter.dataList.addAll(dataList)
            adapter.notifyDataSetChanged()
            if(dataList.isEmpty()){
                tv_empty.visibility=View.VISIBLE
            }else{
                tv_empty.visibility=View.GONE
            }
        }
    }

    private fun selectDate() {
        // The limit is built from the current selection, and setBefore is applied to it before the
        // dialog is shown.
        val limit = PickDateDialog.Companion.Limit(currentDate)
        limit.setBefore()
        PickDateDialog.show(supportFragmentManager, currentDate, limit, object : PickDateDialog.OnSelectedListener {
            override fun onSelected(select: String) {
                // Only the reload starts here. The rows change later, when clockUserListLd emits
                // the new list to the observer in initViewModel.
                currentDate = select
                tv_date.text = currentDate
                viewModel.loadClockUserListByDate(plan?.planId, currentDate)
            }
        })
    }
}
