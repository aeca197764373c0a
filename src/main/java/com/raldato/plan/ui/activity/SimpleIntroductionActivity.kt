/*
 * Shows an introduction screen for team plans. onCreate sets the back button and title, fills a
 * horizontal list of images and opens TeamCreateActivity from the create entry. The images come
 * from HomeState.operationConfig.groupIntro, a comma-separated string split into entries for
 * ImagePreviewNewFunAdapter.
 */
package com.raldato.plan.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.R
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.ui.adapter.ImagePreviewNewFunAdapter
import com.raldato.plan.ui.common.CommonActivity
import com.effective.android.base.ContextProvider
import com.effective.android.base.view.TitleBarView

/**
 * 极简介绍：横向展示介绍图片，点击创建入口进入团队创建页
 */
class SimpleIntroductionActivity : CommonActivity() {
    /**
     * Created on first use in initList and bound to this activity.
     */
    private val imgAdapter by lazy {
        ImagePreviewNewFunAdapter(this)
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TitleBarView>(R.id.title_bar).setLeftIconClickListener { finish() }
        // The title is read from the global application's resources rather than this activity's.
        findViewById<TitleBarView>(R.id.title_bar).setTitle(ContextProvider.getGlobalApplication().getString(R.string.team_plans))
        initList()
        findViewById<FrameLayout>(R.id.fl_create_custom).setOnClickListener {
            TeamCreateActivity.start(this)
        }
    }
    private fun initList() {
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = imgAdapter
        // An empty groupIntro leaves the list empty. Otherwise split keeps every segment, so
        // "a.png,b.png," yields three entries, the last an empty string.
        if (!TextUtils.isEmpty(HomeState.operationConfig.groupIntro)) {
            val imgUris = HomeState.operationConfig.groupIntro.split(",")
            imgAdapter.setData(imgUris.toList())
        }
    }

    /**
     * Layout used by CommonActivity for this screen.
     */
    override fun getLayoutRes(): Int = R.layout.activity_simple_introduct_layout

    companion object {
        /**
         * Plain launch with no extras.
         */
        fun start(context: Context) {
            val it = Intent(context, SimpleIntroductionActivity::class.java)
            context.startActivity(it)
        }
    }
}
