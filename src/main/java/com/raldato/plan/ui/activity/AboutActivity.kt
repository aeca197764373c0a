/*
 * Shows the app's About screen: a fixed version label, a build description made from the channel
 * and the test-environment flag, and contact entries that depend on whether the build is overseas.
 * onCreate fills the labels, picks which contact rows are visible and then wires the click
 * handlers in initListener. Two hidden gestures are also handled. Pressing volume-up twice quickly
 * opens the debug screen. Long-pressing the icon flips the server environment and restarts the app
 * from SplashActivity.
 */
package com.raldato.plan.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.constant.AppConstant
import com.raldato.plan.ui.common.CommonActivity
import com.raldato.plan.ui.widget.MoreItemVIew
import com.raldato.plan.utils.ClipboardUtils
import com.raldato.plan.utils.UpdateUtils
import com.raldato.plan.utils.WechatUtils
import com.effective.android.base.BuildConfigHelper
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.ChannelUtils
import com.effective.android.base.view.TitleBarView
import com.effective.android.base.view.roundimage.RoundedImageView

class AboutActivity : CommonActivity() {

    companion object {
        /**
         * Callers need only a Context; the screen takes no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, AboutActivity::class.java))
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_about_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val name = getString(R.string.app_name)
        findViewById<TextView>(R.id.desc).setText(name + " v1.8.22")
        // The build description uses the form version(channel_1702_flag), so a channel "store"
        // with the flag false reads "v1.8.22(store_1702_false)".
        findViewById<MoreItemVIew>(R.id.item_user_service).setDesc("v1.8.22" + "(${ChannelUtils.getApkChannel(this)}_1702_${AppConstant.isTestEvn})")

        findViewById<TitleBarView>(R.id.title_bar).setLeftIconClickListener { finish() }

        // Exactly two of the four contact entries end up visible. Overseas builds show Facebook
        // and mail, and other builds show QQ and the WeChat link.
        if (BuildConfigHelper.isOverSea()) {
            findViewById<MoreItemVIew>(R.id.item_facebook).visibility=View.VISIBLE
            findViewById<MoreItemVIew>(R.id.item_mail).visibility=View.VISIBLE
            findViewById<MoreItemVIew>(R.id.item_qq).visibility=View.GONE
            findViewById<TextView>(R.id.to_wechat).visibility=View.GONE
            findViewById<MoreItemVIew>(R.id.item_mail).setDesc("contact@planner.example")
            findViewById<MoreItemVIew>(R.id.item_facebook).setDesc("Planner Studio")
        } else {
            findViewById<MoreItemVIew>(R.id.item_facebook).visibility=View.GONE
            findViewById<MoreItemVIew>(R.id.item_mail).visibility=View.GONE
            findViewById<MoreItemVIew>(R.id.item_qq).visibility=View.VISIBLE
            findViewById<TextView>(R.id.to_wechat).visibility=View.VISIBLE
            findViewById<MoreItemVIew>(R.id.item_qq).setDesc(getString(R.string.qq_qun))
        }

        // Listeners are attached to all four contact views, including the hidden ones, which
        // simply cannot be tapped.
        initListener()
    }

    /**
     * This starts at zero, so the first press can never trigger. It is reset on every volume-up
     * press, so presses at 5000 and 5600 ms (600 < 1000) open the debug screen, and a third quick
     * press opens it again.
     */
    var lastKeyDownTime: Long = 0L
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Two volume-up presses within a second open the debug screen
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (System.currentTimeMillis() - lastKeyDownTime < 1000) {
                Sdks.log.goDebugActivity(this)
            }
            lastKeyDownTime = System.currentTimeMillis()
        }
        // The key event is always handed to super, so this handler never consumes it.
        return super.onKeyDown(keyCode, event)
    }

    private fun initListener() {
        //检查最新版本
        findViewById<MoreItemVIew>(R.id.item_user_service).setOnClickListener {
            // Only a false result shows the up-to-date toast. A true result produces no toast
            // here.
            if (!UpdateUtils.checkUpdate(this)) {
                ToastUtils.show(this, getString(R.string.about_already_latest_version))
            }
        }
        //拷贝公众号
        findViewById<TextView>(R.id.to_wechat).setOnClickListener {
            // The app name is copied and the toast shown before WeChat is opened.
            ClipboardUtils.clipboardCopyText(this, getString(R.string.app_name))
            ToastUtils.show(this, getString(R.string.about_copy_wechat_info))
            toWechat()
        }
        //拷贝qq群信息
        findViewById<MoreItemVIew>(R.id.item_qq).setOnClickListener {
            ClipboardUtils.clipboardCopyText(this, getString(R.string.qq_qun))
            ToastUtils.show(this, getString(R.string.about_copy_to_group_chat))
        }

        //发送邮箱
        findViewById<MoreItemVIew>(R.id.item_mail).setOnClickListener {
            val uri = Uri.parse("mailto: contact@planner.example")
            // ACTION_SENDTO with a mailto URI targets email apps rather than general share
            // targets.
            startActivity(Intent(Intent.ACTION_SENDTO, uri))
        }
        findViewById<MoreItemVIew>(R.id.item_facebook).setOnClickListener {
            WebActivity.start(this, "https://www.facebook.com/profile.php?id=100000000000001")
        }

        // Long press on the icon toggles the test/production server and restarts the app
        findViewById<RoundedImageView>(R.id.icon).setOnLongClickListener {
            ToastUtils.show(
                this,
                if (AppConstant.switchTestEvn()) "已切换到测试服，请重启" else "已切换到正式服，请重启"
            )
            var intent = Intent(this, SplashActivity::class.java)
            // The splash screen is started in a fresh task that clears the existing one. Then
            // System.exit ends the current process.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            System.exit(0)
            true
        }

    }

    private fun toWechat() {
        // Opening the official account is left entirely to WechatUtils.
        WechatUtils.goToOfficalAccount(this)
    }


}
