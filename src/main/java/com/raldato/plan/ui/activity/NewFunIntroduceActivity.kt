/*
 * Shows a new-feature introduction screen with a horizontally scrolling image list filled from
 * HomeState.newFunConfig. A guide button opens the plan usage guide in WebActivity, and the title
 * bar's left icon closes the screen.
 */
package com.raldato.plan.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.raldato.plan.R
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.ui.adapter.ImagePreviewNewFunAdapter
import com.raldato.plan.ui.common.CommonActivity
import com.effective.android.base.fragment.BaseFragment
import com.effective.android.base.view.TitleBarView

class NewFunIntroduceActivity : CommonActivity() {

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, NewFunIntroduceActivity::class.java))
        }

        /**
         * Launched for a result with request code 1, so the calling fragment can react in
         * onActivityResult when this screen closes.
         */
        fun start(fragment: BaseFragment) {
            fragment.startActivityForResult(
                Intent(fragment.context, NewFunIntroduceActivity::class.java),
                1
            )
        }

    }

    private val imgAdapter by lazy { ImagePreviewNewFunAdapter(this) }

    override fun getLayoutRes() = R.layout.activity_simple_introduct_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TitleBarView>(R.id.title_bar).setLeftIconClickListener {
            finish()
        }
        initView()
    }

    private fun initView() {
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = imgAdapter
        // When newFunConfig is null, the adapter receives no data.
        HomeState.newFunConfig?.let { imgAdapter.setNewFunData(it) }
        findViewById<TextView>(R.id.tv_action).text = getString(R.string.plan_use_guide)
        // Opens the guide page in WebActivity and uses the same string as the button text for its
        // title.
        findViewById<FrameLayout>(R.id.fl_create_custom).setOnClickListener {
            WebActivity.start(
                this,
                "https://docs.example/doc/plan-use-guide",
                getString(R.string.plan_use_guide)
            )
        }
    }

}
