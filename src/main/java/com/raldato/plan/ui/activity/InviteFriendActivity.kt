/*
 * Shows a participants screen with a fixed title, a back button that closes it, and a vertical
 * list driven by InviteFriendAdapter. The list is filled once in onCreate with default UserInfo
 * objects.
 */
package com.raldato.plan.ui.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.R
import com.raldato.plan.data.bean.UserInfo
import com.raldato.plan.ui.adapter.InviteFriendAdapter
import com.raldato.plan.ui.common.CommonVmActivity
import com.raldato.plan.vm.CommonVM

class InviteFriendActivity : CommonVmActivity<CommonVM>(){

    var adapter=InviteFriendAdapter()

    override fun getLayoutRes(): Int {
        return R.layout.activity_invite_friend
    }

    override fun getViewModel(): Class<CommonVM> {
        return CommonVM::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv_titlebar_text).text="参与者"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_invite).setOnClickListener {

        }
        findViewById<RecyclerView>(R.id.rv_friend).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_friend).adapter = adapter
        // Six blank UserInfo instances make the list show six rows. setDataList hands them to the
        // adapter, and notifyDataSetChanged then redraws the list.
        val dataList=arrayListOf<UserInfo>()
        repeat(6){
            dataList.add(UserInfo())
        }
        adapter.setDataList(dataList)
        adapter.notifyDataSetChanged()

    }
}
