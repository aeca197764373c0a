/*
 * Screen where the user picks members of a plan, other than the signed-in account, and removes
 * them through MemberVM, then hands the removed ids back to the caller. startForResult packs the
 * members and the plan into intent extras, and onCreate reads the members before initView builds
 * the list and click handlers. Each tap toggles an item's type between 1 and 2, and the selected
 * ids are rebuilt from the adapter. initViewModel watches the removal result and finishes with
 * RESULT_OK on success.
 */
package com.raldato.plan.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.UserInfo
import com.raldato.plan.ui.adapter.PlanMemberAdapter
import com.raldato.plan.ui.common.CommonVmActivity
import com.raldato.plan.vm.MemberVM
import com.effective.android.base.ContextProvider
import com.effective.android.base.toast.ToastUtils

class PlanMemberDeleteActivity :CommonVmActivity<MemberVM>(){

    companion object{
        const val TAG = "PlanMemberDeleteActivity"
        fun startForResult(
            activity: Activity,
            info: PlanInfo,
            planMembers: ArrayList<UserInfo>
        ) {
            val intent = Intent(activity, PlanMemberDeleteActivity::class.java)
            intent.putParcelableArrayListExtra("extra_plan_member", planMembers)
            intent.putExtra("extra_plan", info)
            // Request code 1; the caller must match this code when it reads the result.
            activity.startActivityForResult(intent,1);
        }
    }
    private var planMembers: ArrayList<UserInfo>? = null
    /**
     * Resolved on first access; yields null if the extra is missing or is not a PlanInfo.
     */
    private val plan by lazy {  intent.getSerializableExtra("extra_plan") as? PlanInfo }
    var adapter = PlanMemberAdapter()
    /**
     * Rebuilt from scratch on every item click, so it always mirrors the items whose type is 2.
     */
    val selectUidList = mutableListOf<String>()
    override fun getLayoutRes(): Int {
        return R.layout.activity_member_delete
    }

    override fun getViewModel(): Class<MemberVM> = MemberVM::class.java

    @SuppressLint("NotifyDataSetChanged")
    fun initView() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            finish()
        }
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.listView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.listView).adapter = adapter
        // item type 1: not selected, 2: selected
        val list = planMembers?.filter {
            // Drops the signed-in account, so the user cannot select themselves. For example,
            // members [me, A, B] show only A and B as type 1.
            Sdks.getAccount().uid != it.userId
        }?.map {
            PlanMemberAdapter.PlanMemberData(1, it)
        } ?: mutableListOf()
        adapter.dataList.addAll(list)
        adapter.notifyDataSetChanged()
        adapter.planId = plan?.planId
        adapter.setItemClick { _, pos, data ->
            if(data.type == 1){
                adapter.dataList[pos].type = 2;
            }else if(data.type == 2){
                adapter.dataList[pos].type = 1;
            }
            adapter.notifyItemChanged(pos)
            // Recomputed instead of patched. For example, selecting A then B gives [A, B] and a
            // count of 2; tapping A again gives [B] and a count of 1.
            selectUidList.clear()
            var count = 0;
            adapter.dataList.forEachIndexed { index, item ->
                if(item.type == 2){
                    count++
                    selectUidList.add(item.user.userId)
                }
            }
            findViewById<TextView>(R.id.tv_delete).text = ContextProvider.getGlobalApplication().getString(R.string.planmember_delete_selectcount,count)
            // Delete is enabled only when the plan has an id and at least one member is selected.
            findViewById<FrameLayout>(R.id.fl_delete).isEnabled = !(plan!!.planId == null || selectUidList.isEmpty())
        }
        findViewById<FrameLayout>(R.id.fl_delete).setOnClickListener {
            viewModel.removeMember(plan!!.planId!!,selectUidList)
        }
    }

    fun initViewModel() {
        viewModel.removeMemberLd().observe(this){
            if(it){
                ToastUtils.show(this, ContextProvider.getGlobalApplication().getString(R.string.delete_success))
                val intent = Intent()
                // Reuses the input key, but the result holds user id strings, not UserInfo
                // objects.
                intent.putStringArrayListExtra("extra_plan_member", ArrayList(selectUidList))
                setResult(Activity.RESULT_OK,intent)
                finish()
            }else{
                ToastUtils.show(this, ContextProvider.getGlobalApplication().getString(R.string.delete_fail))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initView, which reads planMembers to fill the list.
        planMembers = intent.getParcelableArrayListExtra("extra_plan_member")
        initView()
        initViewModel()
    }
}
