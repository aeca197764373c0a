/*
 * Builds a three-column grid of feature entries. Each entry is a title, an icon and a click action
 * added in order to AwesomeFunAdapter, and a tap opens the matching screen or external entry. Some
 * entries are added only when HomeState, the remote operation config or the overseas build flag
 * allow it. Three entries carry a "new" red dot: initData reads a setting key for each, and
 * tapping writes "yes" to that key and clears the dot. Both steps find the entry by its title
 * string, so initView must have filled the list first.
 */
package com.raldato.plan.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.GridLayoutManager
import com.raldato.plan.PlanLogger
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.ui.adapter.AwesomeFunAdapter
import com.raldato.plan.ui.common.CommonActivity
import com.raldato.plan.utils.WechatUtils
import com.effective.android.base.BuildConfigHelper
import com.effective.android.base.fragment.BaseFragment
import com.effective.android.base.rxjava.RxSchedulers
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.android.synthetic.main.activity_awesome_fun_layout.*

@SuppressLint("NotifyDataSetChanged")
class AwesomeFunActivity : CommonActivity() {

    // Holds the entries in insertion order, which is the order they appear in the grid.
    private val adapter = AwesomeFunAdapter()

    override fun getLayoutRes() = R.layout.activity_awesome_fun_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title_bar.setLeftIconClickListener {
            finish()
        }

        initView()
        initData()
    }

    fun initView() {
        rv_666_fun.adapter = adapter
        // Three spans per row, so eight entries fill rows of 3, 3 and 2.
        val layoutManager = GridLayoutManager(this, 3)
        rv_666_fun.layoutManager = layoutManager

        adapter.add(
            getString(R.string.more_item_absorbed),
            R.drawable.ic_more_item_absorbed
        ) {
            Sdks.absorbed.goMainActivity(this)
        }
        adapter.add(
            getString(R.string.plan_paste),
            R.drawable.ic_more_item_diary
        ) {
            TieTieIntroductionActivity.start(this)
        }
        adapter.add(
            getString(R.string.team_plans),
            R.drawable.ic_more_item_company
        ) {
            SimpleIntroductionActivity.start(this)
        }

        // The square entry is left out entirely when isShieldPlaza returns true, and its red-dot
        // calls then find no matching title and do nothing.
        val homeState = HomeState.get()
        if (!homeState.isShieldPlaza(this)) {
            adapter.add(
                getString(R.string.plan_square),
                R.drawable.ic_awesome_item_square
            ) {
                // Type 5 is passed to the detail screen along with the planId chosen below.
                val planInfo = PlanInfo().apply { type = 5 }
                // Marks the dot as seen before navigating; the setting write runs on IO and
                // refreshes the grid when it completes.
                updateRedDot("show_new_fun_plaza", getString(R.string.plan_square))
                // Test builds use a fixed plan id, picked by whether the build is overseas, and
                // ignore the remote config.
                if (BuildConfigHelper.testEnv) {
                    planInfo.planId = if (BuildConfigHelper.isOverSea) {
                        "669afd96fc238292-e7a9c4707ed5f3da"  //测试环境测试读取海外plan
                    } else {
                        "072bc269ebee037ec485-14c0be2ce24c297e"  //测试环境测试读取国内plan
                    }
                    PlanDetailActivity.start(this, planInfo)
                } else {
                    // Non-test builds open the plan named by the remote config when it is
                    // non-empty; otherwise they fall back to the older entry through WechatUtils.
                    if (!TextUtils.isEmpty(HomeState.operationConfig.plazaPlan)) {  //广场入口走远程分发配置方案
                        planInfo.planId = HomeState.operationConfig.plazaPlan
                        PlanDetailActivity.start(this, planInfo)
                    } else {  //广场入口走老的方案
                        WechatUtils.goDouban(this)
                    }
                }
            }
        }
        adapter.add(
            getString(R.string.plan_arrange_setting),
            R.drawable.ic_more_item_arrange
        ) {
            PlanArrangeActivity.start(this)
        }
        adapter.add(
            getString(R.string.edit_plan_category),
            R.drawable.ic_more_item_closed
        ) {
            PlanCategoryActivity.start(this)
        }
        // The membership entry exists only when the remote config enables the purchase entry.
        if (HomeState.operationConfig.purchaseEntry) {
            adapter.add(
                getString(R.string.morefragment_vip_fun),
                R.drawable.ic_more_item_vip
            ) {
                MemberDetailActivity.start(this)
                PlanLogger.vPremiumDetail("2")
                updateRedDot("show_new_fun_purchase", getString(R.string.morefragment_vip_fun))
            }
        }
        // These two entries are added only for non-overseas builds.
        if (!BuildConfigHelper.isOverSea) {
            adapter.add(
                getString(R.string.more_item_new_fun),
                R.drawable.ic_more_item_new_fun
            ) {
                NewFunIntroduceActivity.start(this)
            }
            adapter.add(
                getString(R.string.wechat_notify_title),
                R.drawable.ic_more_wechat_notify
            ) {
                WechatUtils.goToOfficalAccount(this)
                updateRedDot("show_new_fun_wechat_notify", getString(R.string.wechat_notify_title))
            }
        }
        // Items are appended straight to the list, so one full refresh is needed after all adds.
        adapter.notifyDataSetChanged()
    }

    // Runs after initView so each lookup by title finds an entry already in the list.
    fun initData() {
        checkRedDot("show_new_fun_plaza", getString(R.string.plan_square))
        checkRedDot("show_new_fun_purchase", getString(R.string.morefragment_vip_fun))
        checkRedDot("show_new_fun_wechat_notify", getString(R.string.wechat_notify_title))
    }

    // Stores "yes" under key, then on success clears the new flag of the first entry whose title
    // equals name; if no entry matches, only the setting is written.
    fun updateRedDot(key: String, name: String) {
        Repository.get()
            .updateSetting(key, "yes")
            .compose(RxSchedulers.flowableIoToMain())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                },
                onNext = {
                    adapter.dataList.find { it.title == name }?.new = false
                    adapter.notifyDataSetChanged()
                }
            )
    }


    // Loads the value for key and shows the dot unless it equals "yes", so a missing or null value
    // counts as not seen. Results arrive on the main thread, with one refresh per key.
    fun checkRedDot(key: String, name: String) {
        Repository.get()
            .loadSettingRx(key)
            .compose(RxSchedulers.flowableIoToMain())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                },
                onNext = {
                    adapter.dataList.find { it.title == name }?.new = !TextUtils.equals(it, "yes")
                    adapter.notifyDataSetChanged()
                }
            )
    }


    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, AwesomeFunActivity::class.java))
        }

        /**
         * Launches with request code 1 so the calling fragment can match the result in
         * onActivityResult.
         */
        fun start(fragment: BaseFragment) {
            fragment.startActivityForResult(
                Intent(fragment.context, AwesomeFunActivity::class.java),
                1
            )
        }

    }
}
