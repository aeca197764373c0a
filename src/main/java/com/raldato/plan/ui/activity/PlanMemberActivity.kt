/*
 * Keeps its own copy of the member list from the intent and rebuilds every row from it through
 * showMembers, both at start and after removals. Today's clock-in uids arrive from the view model
 * as LiveData and replace the adapter's set in full each time, so the rows reflect only the latest
 * sync. The cheer popup is placed over the tapped row and passes the chosen message to the view
 * model.
 */
package com.raldato.plan.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.EXTRA_PLAN
import com.raldato.plan.EXTRA_PLAN_MEMBER
import com.raldato.plan.R
import com.raldato.plan.REQUEST_MEMBER
import com.raldato.plan.Sdks
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.UserInfo
import com.raldato.plan.ui.adapter.PlanMemberAdapter
import com.raldato.plan.ui.common.CommonVmActivity
import com.raldato.plan.ui.popup.PartnerOptionPopupWindow
import com.raldato.plan.vm.MemberVM
import com.effective.android.base.util.dp
import com.effective.android.base.view.TitleBarView

/**
 * The members of a plan, with today's clock-ins marked. A tap on another member sends a cheer; the
 * plan's creator can remove members (PlanMemberDeleteActivity), and the caller then gets RESULT_OK.
 */
class PlanMemberActivity : CommonVmActivity<MemberVM>() {

    companion object {
        /**
         * A null plan starts nothing. Only an Activity context can get a result back, so any other
         * context starts the screen plainly and never sees RESULT_OK.
         */
        fun start(context: Context, plan: PlanInfo?, members: ArrayList<UserInfo>) {
            plan ?: return
            val intent = Intent(context, PlanMemberActivity::class.java)
                .putExtra(EXTRA_PLAN, plan)
                .putParcelableArrayListExtra(EXTRA_PLAN_MEMBER, members)
            if (context is Activity) context.startActivityForResult(intent, REQUEST_MEMBER) else context.startActivity(intent)
        }
    }

    private val plan by lazy { intent.getSerializableExtra(EXTRA_PLAN) as? PlanInfo }
    private var members: ArrayList<UserInfo> = arrayListOf()
    private val adapter = PlanMemberAdapter()

    override fun getLayoutRes() = R.layout.activity_plan_member

    override fun getViewModel() = MemberVM::class.java

    @SuppressLint("NotifyDataSetChanged")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Everything below needs the plan, so without it the screen closes at once.
        val plan = plan ?: return finish()
        members = intent.getParcelableArrayListExtra(EXTRA_PLAN_MEMBER) ?: arrayListOf()
        val titleBar = findViewById<TitleBarView>(R.id.title_bar)
        titleBar.setLeftIconClickListener { finish() }
        // The removal button appears only when the plan has a creator and that creator is the
        // signed-in account.
        if (plan.creatorId != null && plan.creatorId == Sdks.account.uid) {
            titleBar.setupRightBtn(getString(R.string.remove_members_)) {
                PlanMemberDeleteActivity.startForResult(this, plan, members)
            }
        }
        adapter.planId = plan.planId
        adapter.itemClick = { view, _, data ->
            if (data.user.userId != Sdks.account.uid) sendMsg(view, plan, data.user.userId)
        }
        findViewById<RecyclerView>(R.id.listView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.listView).adapter = adapter
        showMembers()
        viewModel.currentClockUidsLd().observe(this) {
            adapter.clockUidSet.clear()
            adapter.clockUidSet.addAll(it)
            adapter.notifyDataSetChanged()
        }
        viewModel.syncCurrentDayClockUids(plan, plan.nowClockDate())
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun showMembers() {
        findViewById<TitleBarView>(R.id.title_bar).setTitle("计划成员(${members.size})")
        adapter.dataList.clear()
        adapter.dataList.addAll(members.map { PlanMemberAdapter.PlanMemberData(PlanMemberAdapter.PlanMemberData.TYPE_INFO, it) })
        adapter.notifyDataSetChanged()
    }

    private fun sendMsg(view: View, plan: PlanInfo, uid: String) {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // The popup receives the horizontal centre of the tapped row on screen, e.g. a row at x =
        // 100 that is 400 px wide gives 300.
        val popupWindow = PartnerOptionPopupWindow(this, location[0] + view.width / 2)
        // planId is asserted non-null here, so this throws if the plan has none.
        popupWindow.msgClick = { viewModel.sendMsg(plan.planId!!, uid, it) }
        // showAsDropDown places the popup below its anchor. The -view.height y offset lifts it to
        // the row's top, and the x offset centres a dp(232)-wide span on the row's middle.
        popupWindow.showAsDropDown(view, view.width / 2 - dp(232) / 2, -view.height)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request code 1 that come back with RESULT_OK are handled; the extra
        // holds the removed user ids.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            val removed = data?.getStringArrayListExtra(EXTRA_PLAN_MEMBER) ?: return
            members.removeAll { it.userId in removed }
            showMembers()
            // Sets this screen's own result so that its caller learns the member list changed.
            setResult(RESULT_OK)
        }
    }
}
