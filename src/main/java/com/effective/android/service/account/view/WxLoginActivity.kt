/*
 * Shows a login screen where WeChat app login and QR-code login only proceed once the policy
 * checkbox is ticked, while a startup video plays and a mobile-number login fragment can be
 * swapped in. onCreate reuses any restored mobile fragment, wires the click listeners, registers
 * with AccountRepository and starts the video. onDestroy unregisters. Both WeChat paths hand their
 * code or request to AccountRepository. The loginLd observer calls the router's afterLogin only
 * when the emitted value is true and the repository also reports a logged-in state. agreePolicy is
 * the state shared between the checkbox and both login buttons.
 */
package com.effective.android.service.account.view

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.effective.android.base.ContextProvider
import com.effective.android.base.activity.BaseActivity
import com.effective.android.base.rxjava.RxSchedulers
import com.effective.android.base.systemui.StatusbarHelper
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.ImageUtil
import com.effective.android.base.util.LogUtils
import com.effective.android.base.util.MD5Utils
import com.effective.android.base.util.Sha1Utils
import com.effective.android.base.util.safeSubscribeBy
import com.effective.android.base.view.dialog.LoadingMaker
import com.effective.android.service.account.R
import com.effective.android.service.account.data.AccountRepository
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory
import com.tencent.mm.opensdk.diffdev.OAuthErrCode
import com.tencent.mm.opensdk.diffdev.OAuthListener
import com.tencent.mm.opensdk.modelmsg.SendAuth
import kotlinx.android.synthetic.main.account_activity_wx_login.*
import java.util.UUID

@SuppressLint("HandlerLeak")
class WxLoginActivity : BaseActivity() {
    override fun getLayoutRes(): Int = R.layout.account_activity_wx_login

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fade, R.anim.hold)
    }

    /**
     * It is not saved in the instance state, so after recreation it is false again and the user
     * must tick the checkbox before either login button continues.
     */
    private var agreePolicy = false

    /**
     * Created on the first mobile-login tap and reused afterwards, so later taps put the same
     * instance back into the container.
     */
    var mobileLoginFragment: MobileLoginFragment? = null

    fun initListener() {
        tv_feedback.setOnClickListener {
            AccountRepository.get().accountMainRouterListener?.goFeedBack(this)
        }

        iv_check_agreement.setOnClickListener {
            agreePolicy = !agreePolicy
            iv_check_agreement.setImageResource(if (agreePolicy) R.drawable.account_ic_check_select else R.drawable.account_ic_check_unselect)
        }

        // The QR button below uses the same guard: while agreePolicy is false, both buttons only
        // show the toast and stop.
        tv_login.setOnClickListener {
             if (!agreePolicy) {
                ToastUtils.show(this, getString(R.string.account_login_agreement_check_need_select))
                return@setOnClickListener
            } else {
                wxLogin()
            }
        }

        tv_login_mobile.setOnClickListener {
            if (mobileLoginFragment == null) {
                mobileLoginFragment = MobileLoginFragment()
            }
            replaceFragment(mobileLoginFragment!!, "mobile_login")
        }

        tv_login_user_policy.setOnClickListener {
            AccountRepository.get().accountMainRouterListener?.goUserPolicy(this)
        }

        tv_login_privacy_policy.setOnClickListener {
            AccountRepository.get().accountMainRouterListener?.goPrivacyPolicy(this)
        }

        tv_login_qrcode.setOnClickListener {
            if (!agreePolicy) {
                ToastUtils.show(this, getString(R.string.account_login_agreement_check_need_select))
                return@setOnClickListener
            } else {
                qrcodeLogin()
            }
        }
        // The hidden mobile entry can become visible in three ways: this long press,
        // showMobileLoginLd, and the brand/SDK check in initViewModel. Returning true consumes the
        // long press, so the normal click handler does not also run.
        tv_login_qrcode.setOnLongClickListener {
            tv_login_mobile.visibility = View.VISIBLE
            return@setOnLongClickListener true
        }
    }

    fun initViewModel() {
        // This registration is paired with unRegisterWx in onDestroy, and both calls pass this
        // activity.
        AccountRepository.get().registerWx(this)
        AccountRepository.get().loginLd.observe(this) {
            LogUtils.i(  "WxLoginActivity",   "getloginLd:${it.toString()}isLogin:${AccountRepository.get().isLogin()}")
            // Both conditions must hold, so a true emission while isLogin() is false does not
            // navigate.
            if (it && AccountRepository.get().isLogin()) AccountRepository.get().accountMainRouterListener?.afterLogin(
                this
            )
        }
        AccountRepository.get().showMobileLoginLd.observe(this) {
            tv_login_mobile.visibility = View.VISIBLE
        }
        if (Build.BRAND == "HUAWEI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            tv_login_mobile.visibility = View.VISIBLE
        }
    }

    /**
     * The empty body swallows the back key, so the screen is left only through the router
     * callbacks or finish().
     */
    override fun onBackPressed() {
        //禁止返回按钮
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusbarHelper.setStatusBarColor(this, Color.TRANSPARENT)
        // After recreation the fragment manager has already restored the tagged fragment. Reusing
        // it keeps the field pointing at the visible instance, so the next tap does not create a
        // second one.
        val fragment = supportFragmentManager.findFragmentByTag("mobile_login")
        if (fragment != null) {
            mobileLoginFragment = fragment as MobileLoginFragment
            replaceFragment(fragment, "mobile_login")
        }
        tv_login_agreement.text = getString(R.string.account_login_agreement_check)
        initListener()
        initViewModel()
        playVideo()
    }

    override fun onDestroy() {
        AccountRepository.get().unRegisterWx(this)
        super.onDestroy()
    }

    /**
     * The player is released on every stop, and playVideo is called only from onCreate, so the
     * video does not start again when the activity comes back from the background.
     */
    override fun onStop() {
        super.onStop()
        video_view.release()
        LogUtils.i("WxLoginActivity", "onStop")
    }

    @SuppressLint("CheckResult")
    fun playVideo() {
        video_view.setAssetData("startup_video.mp4")
        video_view.prepareAsync {
            video_view.start()
        }
        // The player is released both on completion and on error. Returning true from the error
        // listener marks the error as handled.
        video_view.setOnCompletionListener {
            video_view.release()
        }
        video_view.setOnErrorListener { _, _, _ ->
            video_view.release()
            true
        }
    }

    fun qrcodeLogin() {
        // The loading indicator is hidden by whichever comes first: the QR image callback, a
        // request error, or a response that is not a success.
        LoadingMaker.showLoading(this)
        val listener: OAuthListener = object : OAuthListener {
            //微信扫码之后会回调到这个类中的onAuthFinish方法，返回是否成功以及code码
            override fun onAuthFinish(errCode: OAuthErrCode?, code: String?) {
                LogUtils.i(
                    "WxLoginActivity",
                    "onAuthFinish")
                // A null code is only logged. No login call is made and the QR image stays on
                // screen.
                if (code != null) {
                    AccountRepository.get().loginByWx(code, true)
                }
            }

            //二维码获取成功后会回调到这个类中onAuthGotQrcode方法，将返回的信息转成图片展示到应用界面上。
            override fun onAuthGotQrcode(url: String?, qrcode: ByteArray?) {
                LoadingMaker.hideLoading()
                if (qrcode != null) {
                    val bitmap = ImageUtil.bytesToBitmap(qrcode)
                    layout_qrcode.visibility = View.VISIBLE
                    iv_qrcode.setImageBitmap(bitmap)
                }
                LogUtils.i(
                    "WxLoginActivity",
                    "onQrcodeScanned:$url $qrcode")
            }

            override fun onQrcodeScanned() {
                LogUtils.i(
                    "WxLoginActivity",
                    "onQrcodeScanned"
                )
            }
        }
        AccountRepository.get().getWxQrCodeTicket().compose(RxSchedulers.flowableIoToMain()).safeSubscribeBy(onError = { e ->
            LoadingMaker.hideLoading()
            e.message?.let { msg -> ToastUtils.show(this, msg) }
        }) {
            if (it.isSuccess()) {
                // For example, with expires_in 7200 and a current time of 1,000,000 ms, timestamp
                // becomes 1,007,200; if expires_in is missing, nothing is added. noncestr is the
                // MD5 of a random UUID, so every request signs a fresh value. The signed string
                // holds the same noncestr, ticket and timestamp that are passed to auth, so these
                // values must stay in step.
                val ticket = it.data?.get("ticket")?.asString
                val expired_in = it.data?.get("expires_in")?.asLong
                val noncestr = MD5Utils.getMD5Str(UUID.randomUUID().toString())
                val timestamp = System.currentTimeMillis() + (expired_in ?: 0)
                val signature = Sha1Utils.encode("appid=YOUR_WX_APP_ID&noncestr=$noncestr&sdk_ticket=$ticket&timestamp=$timestamp")
                DiffDevOAuthFactory.getDiffDevOAuth().auth("YOUR_WX_APP_ID", "snsapi_userinfo", noncestr, timestamp.toString(), signature, listener)
            } else {
                LoadingMaker.hideLoading()
            }
        }
    }

    fun wxLogin() {
        // Without the WeChat app installed, this falls back to the QR flow and still shows the
        // toast. The return stops the SendAuth request from being sent.
        if (!AccountRepository.get().wApi.isWXAppInstalled) {
            qrcodeLogin()
            ToastUtils.show(this,ContextProvider.getGlobalApplication().getString(R.string.wxloginactivity_wechat_is_not_installed_on_mobile_phone))
            return
        }
        val req = SendAuth.Req()
        // This uses the same snsapi_userinfo scope as the QR path. The state value is sent along
        // with the request.
        req.scope = "snsapi_userinfo"
        req.state = "plan_wx_login"
        AccountRepository.get().wApi.sendReq(req)
    }


    /**
     * replace removes whatever fragment currently sits in fragment_container. commit schedules the
     * transaction rather than running it at once.
     */
    private fun replaceFragment(fragment: Fragment, tag: String) {
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, tag)
            .commit()

    }
}
