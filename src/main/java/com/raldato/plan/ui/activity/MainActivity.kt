/*
 * Hosts the app's main screen, swapping between the guide and home fragments as the view model
 * emits states 1 and 2. It turns incoming link intents into plan-detail pages, the add-plan dialog
 * or plan-invite inserts. The launch intent is handled after a 1000 ms delay, and later intents
 * are handled at once in onNewIntent. EventBus registration in onCreate and unregistration in
 * onDestroy bracket three subscriptions: forced login, error-log upload and foreground return.
 * Home-screen widgets are refreshed on creation and on each foreground event.
 */
package com.raldato.plan.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.event.ErrorLogEvent
import com.raldato.plan.data.event.KickLoginEvent
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.ui.common.CommonVmActivity
import com.raldato.plan.ui.dialog.SelectPlanTypeDialog
import com.raldato.plan.ui.fragment.GuideFragment
import com.raldato.plan.ui.fragment.HomeFragment
import com.raldato.plan.ui.remote.RecentPlanProvider
import com.raldato.plan.utils.IntentUtils
import com.raldato.plan.utils.RecordWidgetUtil
import com.raldato.plan.utils.SchemeUtils
import com.raldato.plan.utils.UpdateUtils
import com.raldato.plan.utils.VipUtils
import com.raldato.plan.vm.MainActivityVM
import com.effective.android.base.ContextProvider
import com.effective.android.base.activity.OnForegroundEvent
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.EventbusUtils
import com.effective.android.base.util.LogUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : CommonVmActivity<MainActivityVM>() {
    /**
     * The no-argument constructor binds to the looper of the thread creating the activity; it
     * holds only the delayed intent handling, which onDestroy clears.
     */
    private val handler = Handler()

    override fun getLayoutRes(): Int = R.layout.activity_main

    /**
     * Set once the first forced login is started, and no shown code resets it, so each activity
     * instance starts at most one login.
     */
    private var goLogin = false

    companion object {

        const val TAG = "MainActivity"
        /**
         * Being in the companion, this timestamp is shared by every MainActivity instance and
         * survives recreation within the process.
         */
        private var currentBackPressedTime: Long = 0
        private const val BACK_PRESSED_INTERVAL = 2000
    }

    private fun checkUpdate() {
        // Only non-null emissions count, and the dialog flag comes from HomeState.androidExtInfo
        // rather than from the emitted value.
        HomeState.get().appInitLd().observe(this, Observer {
            if (it != null) {
                if (HomeState.androidExtInfo.showDialog) {
                    UpdateUtils.checkUpdate(this)
                }
            }

        })
    }

    override fun getViewModelClass(): Class<MainActivityVM> {
        return MainActivityVM::class.java
    }

    private fun initViewModel() {
        // State 1 shows the guide and state 2 shows home; any other value is ignored, and every
        // matching emission builds a fresh fragment.
        viewModel.fragmentState().observe(this, Observer { state ->
            state?.apply {
                when (state) {
                    1 -> {
                        goToGuide()
                    }

                    2 -> {
                        goToHome()
                    }
                }
            }
        })
        // Called after the observer is attached, so the state this produces is delivered to it.
        viewModel.nextState()
    }

    private fun goToGuide() {
        val guideFragment = GuideFragment()
        replaceFragment(guideFragment)
    }

    private fun goToHome() {
        val homeFragment = HomeFragment()
        replaceFragment(homeFragment)
    }

    /**
     * 替换 Fragment
     */
    private fun replaceFragment(fragment: Fragment) {
        // commit() schedules the replacement rather than running it immediately, and whatever
        // fragment was in content_container is removed.
        supportFragmentManager.beginTransaction().replace(R.id.content_container, fragment).commit()
    }

    //处理 intent 中携带的链接
    fun handleIntent(intent: Intent?) {
         // Each of the four SchemeUtils checks gets the same data string, so one URL could trigger
         // more than one callback if it matches several patterns.
         intent?.let {
                 SchemeUtils.toPlanDetailPage(it.data?.toString()) { typeString ->
                     PlanDetailActivity.start(this@MainActivity, typeString)
                 }
         }

        intent?.let {
                SchemeUtils.toAddPlanPage(it.data?.toString()) {
                    SelectPlanTypeDialog.show(this@MainActivity)
                }
        }

        //MobLink 分享
        intent?.let {
                SchemeUtils.toInvitationMobLink(it.data?.toString()) { planId, planPath, millis ->
                    if(!TextUtils.isEmpty(planId) && !TextUtils.isEmpty(planPath)){
                        // The !! here runs only after both values passed the non-empty check
                        // above.
                        viewModel.insertPlanInvite(planId!!, planPath!!, millis)
                    }
                }
        }

        //处理分享过来的 拉起app的url
        intent?.let {
                // Direct invitation URLs and MobLink ones end in the same insertPlanInvite call.
                SchemeUtils.toInvitation(it.data?.toString()){ planId, planPath, millis ->
                   if(!TextUtils.isEmpty(planId) && !TextUtils.isEmpty(planPath)){
                       viewModel.insertPlanInvite(planId!!, planPath!!, millis)
                   }
                }
        }
    }

    override fun onBackPressed() {
        // With a 2000 ms window, a first press at time t shows the toast and stores t. A second
        // press at t+1500 goes home, while one at t+2500 shows the toast again and restarts the
        // window. The stored value starts at 0, so the first press in a process always toasts.
        if (System.currentTimeMillis() - currentBackPressedTime > BACK_PRESSED_INTERVAL) {
            currentBackPressedTime = System.currentTimeMillis()
            ToastUtils.show(
                this,
                ContextProvider.getGlobalApplication().getString(R.string.press_again_to_exit)
            )
        } else {
            // Sending a HOME intent puts the app in the background without finishing this
            // activity; only if that start fails does the default back handling run.
            try {
                val intent = Intent(Intent.ACTION_MAIN)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.addCategory(Intent.CATEGORY_HOME)
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
        LogUtils.i(TAG, "onCreate MainActivity：+ " + IntentUtils.getIntentInfo(intent))
        checkUpdate()
        // The lambda reads the activity's intent when it runs, not when it is posted, so it sees
        // any intent set by onNewIntent during the delay.
        handler.postDelayed({//延迟1000ms 处理intent，
            handleIntent(intent)
        }, 1000)

        EventbusUtils.register(this)

        updateWidgets()
    }

    override fun onDestroy() {
        LogUtils.i(TAG, "onDestroy")
        handler.removeCallbacksAndMessages(null)
        EventbusUtils.unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: KickLoginEvent) {

        // Visitor accounts ignore forced-login events entirely.
        if (Sdks.getAccount().isVisitor) {
            return
        }
        if (!goLogin) {
            Sdks.getAccount().login(this)
            goLogin = true
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls, including the delayed handler, return this newest
        // intent.
        setIntent(intent)
        LogUtils.i(TAG, "MainActivity:onNewIntent:+ " + IntentUtils.getIntentInfo(intent))
        handleIntent(intent)
    }


    /**
     * 上报
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ErrorLogEvent) {
        // Events without a JSON payload are dropped silently.
        event.jsonObject?.let {
            viewModel.postLog(it)
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: OnForegroundEvent) {
        // Returning to the foreground rechecks user info except on the first foreground event, but
        // widgets are refreshed every time.
        if (!event.isFirst) {
            VipUtils.checkUserInfoIfNeed(this)
        }
        updateWidgets()
    }

    //刷新所有桌面小部件的数据
    private fun updateWidgets() {
        // A null id list skips the refresh, and each returned widget id is updated separately.
        val idsList = RecentPlanProvider.getWidgetIds(this);
        idsList?.let { ids ->
            for (index in ids) {
                RecordWidgetUtil.updateWidgetData(this, index)
            }
        }
    }
}
