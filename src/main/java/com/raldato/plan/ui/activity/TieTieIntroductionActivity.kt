/*
 * Builds an introduction screen with a title bar whose left icon closes it, a horizontal image
 * list, and a button that opens a fixed web page in WebActivity. The static start method launches
 * the screen. onCreate wires these views, and initList attaches the adapter before filling it from
 * the comma-separated config value.
 */
package com.raldato.plan.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.raldato.plan.R
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.ui.adapter.ImagePreviewNewFunAdapter
import com.raldato.plan.ui.common.CommonActivity
import com.effective.android.base.ContextProvider
import com.effective.android.base.view.TitleBarView

class TieTieIntroductionActivity : CommonActivity() {

    /**
     * Built lazily on first use in initList, so one adapter bound to this activity serves the
     * list.
     */
    private val imgAdapter by lazy {
        ImagePreviewNewFunAdapter(this)
    }

    companion object {
        /**
         * No intent flags are added, so callers pass a context that can start an activity
         * directly.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, TieTieIntroductionActivity::class.java))
        }
    }

    override fun getLayoutRes(): Int = R.layout.activity_simple_introduct_layout

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TitleBarView>(R.id.title_bar).setLeftIconClickListener {
            finish()
        }
        findViewById<TitleBarView>(R.id.title_bar).setTitle(ContextProvider.getGlobalApplication().getString(R.string.plan_paste))

        initList()
        findViewById<TextView>(R.id.tv_action).text = getString(R.string.plan_paste_more_introduction)

        findViewById<FrameLayout>(R.id.fl_create_custom).setOnClickListener {
            WebActivity.start(this, "https://qun.qq.com/qqweb/qunpro/share?_wv=3&_wwv=128&appChannel=share&inviteCode=1WHD5jo&contentID=7C0RJ&businessType=2&from=246610&biz=ka&shareSource=5","使用教程")
        }
    }

    private fun initList() {
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = imgAdapter
        // The image list stays empty unless tt_intro_android has text.
        if (!TextUtils.isEmpty(HomeState.operationConfig.tt_intro_android)) {
            // split keeps every piece as written: "a,b" gives two items, "a,,b" gives an empty
            // middle item, and spaces are not trimmed.
            val introList = HomeState.operationConfig.tt_intro_android.split(",")
            imgAdapter.setData(introList.toList())
        }
    }
}
