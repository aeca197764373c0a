/*
 * Runs the account login screen. `start` launches it from any non-null context. `onCreate` makes
 * the status bar transparent, asks the view model to begin one-key authorization, then watches its
 * token LiveData. On the failure marker, a mobile-login fragment is swapped into the container;
 * any other non-empty token tells the view model to quit the login page and closes the activity.
 * Fragment swaps all go through `replaceFragment`.
 */
package com.effective.android.service.account.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.effective.android.base.activity.BaseVmActivity
import com.effective.android.base.systemui.StatusbarHelper
import com.effective.android.base.toast.ToastUtils
import com.effective.android.service.account.R
import com.effective.android.service.account.vm.LoginActivityVm

class LoginActivity : BaseVmActivity<LoginActivityVm>() {
    companion object {
        /**
         * Returns silently on a null context, so callers may pass a context that might be absent.
         */
        fun start(pContext: Context?) {
            if (null == pContext) {
                return
            }
            val bundle = Bundle().apply {

            }

            val intent = Intent(pContext, LoginActivity::class.java).apply {
                this.putExtras(bundle)
            }
            pContext.startActivity(intent)
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.account_activity_login
    }

    override fun getViewModel(): Class<LoginActivityVm> {
        return LoginActivityVm::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusbarHelper.setStatusBarColor(this, Color.TRANSPARENT)
        // Authorization starts before the observer is attached; LiveData still hands the latest
        // value to the observer once the activity is active, so an early result is not missed.
        viewModel.invokeOnKeyAuth(this)
        viewModel.oneKeyAuthTokenLd.observe(this, object : Observer<String> {
            override fun onChanged(result: String) {
                // The fixed string `ONEKEY_AUTH_RESULT_FAIL` marks failure; an empty result
                // matches neither branch and is ignored.
                if ("ONEKEY_AUTH_RESULT_FAIL" == result) {
                    ToastUtils.show(this@LoginActivity, "授权失败")
                    authAsMobile()

                } else if (!TextUtils.isEmpty(result)) {
                    ToastUtils.show(this@LoginActivity, "授权成功")
                    viewModel.quitLoginPage()
                    finish()
                }
            }
        })
    }

    private fun authAsOneKey() {
        replaceFragment(
            findViewById<LinearLayout>(R.id.ll_container).id,
            OneKeyAuthFragment.newInstance()
        )
    }

    private fun replaceFragment(containerId: Int, fragment: Fragment) {
        // `commitAllowingStateLoss` lets the swap run even after the activity has saved its state,
        // at the cost that the change may be lost if the activity is later restored.
        supportFragmentManager.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss()
    }

    private fun authAsMobile() {
        replaceFragment(
            findViewById<LinearLayout>(R.id.ll_container).id,
            MobileLoginFragment()
        )
    }
}
