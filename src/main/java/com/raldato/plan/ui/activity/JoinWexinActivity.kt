/*
 * Shows a WeChat group QR image and lets the user save it and then open WeChat. On screen creation
 * the image URL is picked by account tier: VIP users get operationConfig.vipweixinqun, everyone
 * else gets operationConfig.weixinqun, both read from the shared HomeState. Tapping the button
 * first asks for write-storage permission. Once granted, the same URL is downloaded and saved as a
 * picture off the main thread. Back on the main thread the result is logged, announced with a
 * toast and passed to the media store helper before toWechat is called.
 */
package com.raldato.plan.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.raldato.plan.ImageLoadUtils
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.ui.common.CommonActivity
import com.ds.permission.PermissionConfig
import com.ds.permission.PermissionManager
import com.ds.permission.ResultCall
import com.effective.android.base.ContextProvider
import com.effective.android.base.rxjava.RxCreator
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.FileUtils
import com.effective.android.base.util.LogUtils
import com.effective.android.base.view.TitleBarView

class JoinWexinActivity : CommonActivity() {

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, JoinWexinActivity::class.java))
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_join_weixin_layout
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An empty URL for the chosen tier skips loading, so the view keeps whatever the layout
        // gives it; the granted branch below repeats this same tier choice, so both must change
        // together.
        if (Sdks.getAccount().isVip) {
            if (!TextUtils.isEmpty(HomeState.operationConfig.vipweixinqun)) {
                ImageLoadUtils.loadImage(
                    findViewById<ImageView>(R.id.iv_src),
                    HomeState.operationConfig.vipweixinqun
                )
            }
        }else{
            if (!TextUtils.isEmpty(HomeState.operationConfig.weixinqun)) {
                ImageLoadUtils.loadImage(
                    findViewById<ImageView>(R.id.iv_src),
                    HomeState.operationConfig.weixinqun
                )
            }
        }

        findViewById<TitleBarView>(R.id.title_bar).setLeftIconClickListener {
            finish()
        }

        findViewById<TextView>(R.id.to_wechat).setOnClickListener {
            // Denial shows the same toast whether or not the never flag is set; nothing is retried
            // here.
            PermissionManager.get().inject(this).request(object : ResultCall {
                override fun denied(never: Boolean) {
                    ToastUtils.show(
                        this@JoinWexinActivity,
                        ContextProvider.getGlobalApplication()
                            .getString(R.string.failed_to_obtain_storage_permission)
                    )
                }

                override fun granted() {
                    // The createFlowable block does the download and save, and flowableIoToMain
                    // moves that work to the IO scheduler while the subscribe callbacks run on the
                    // main thread.
                    RxCreator
                        .createFlowable {
                            // 保存与页面上展示的同一张群二维码
                            val url = if (Sdks.getAccount().isVip) {
                                HomeState.operationConfig.vipweixinqun
                            } else {
                                HomeState.operationConfig.weixinqun
                            }
                            val file = ImageLoadUtils.downLoadFile(
                                this@JoinWexinActivity,
                                url
                            )
                            // The file name is the current millisecond count plus ".jpg", so saves
                            // in different milliseconds never share a name; the value this returns
                            // is what the success callback receives as it.
                            FileUtils.savePicFile(file, "${System.currentTimeMillis()}.jpg")
                        }
                        .compose(RxSchedulers.flowableIoToMain())
                        .subscribe({
                            LogUtils.i("JoinWexinActivity", "path:" + (it))
                            ToastUtils.show(
                                ContextProvider.getGlobalContext(),
                                getString(R.string.save_weixinqun_and_saoyisao)
                            )

                            // This runs after the toast with the same value that was logged as the
                            // path.
                            FileUtils.insertPicMediaStore(this@JoinWexinActivity, it)

                            // WeChat opens only after the save succeeds. On an error, the stack
                            // trace is printed and the user gets a failure toast and no jump.
                            toWechat()

                        }, {
                            it.printStackTrace()
                            ToastUtils.show(
                                this@JoinWexinActivity,
                                getString(R.string.save_failed)
                            )
                        })

                }
            }, PermissionConfig.Builder()
                .addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .setExplanation(getString(R.string.base_permission_write_exteral_storage_introduct))
                .build()
            )
        }
    }


    /**
     * Builds an explicit launcher intent for the app's LauncherUI component and starts it in a new
     * task; only ActivityNotFoundException is caught, and it becomes a toast, so any other
     * exception from startActivity still propagates.
     */
    private fun toWechat() {
        try {
            val intent = Intent(Intent.ACTION_MAIN)
            val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.component = cmp
            startActivity(intent)
        } catch (ignored: ActivityNotFoundException) {
            ToastUtils.show(this, getString(R.string.about_no_wechat_app))
        }
    }

}
