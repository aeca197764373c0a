/*
 * Shows a checkout screen for the Product passed in the launching Intent and starts an Alipay or
 * WeChat purchase for it through CheckoutCounterActivityVm. A tap on a payment row goes ahead only
 * once the agreement flag is set; if it is not set, a confirmation dialog sets the flag and then
 * runs the same purchase. The view model's aliPayOrder and wxPayOrder LiveData deliver a pair of
 * success flag and order, and a successful pair is handed to the matching IPay. Alipay reports its
 * result through the pay lambda, while WeChat reports through wechatPayResult, registered with
 * Sdks.serviceAccount after pay is called. Both paths pass the outcome to PayRepository's
 * PayMainRouterListener, and onDestroy undoes the WeChat registrations made here.
 */
package com.effective.android.service.pay.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.raldato.plan.ui.dialog.DefaultAlertDialog
import com.effective.android.base.activity.BaseVmActivity
import com.effective.android.base.systemui.StatusbarHelper
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.LogUtils
import com.effective.android.base.view.dialog.LoadingMaker
import com.effective.android.service.account.WxPayCallback
import com.effective.android.service.pay.PayMainRouterListener
import com.effective.android.service.pay.Product
import com.effective.android.service.pay.R
import com.effective.android.service.pay.Sdks
import com.effective.android.service.pay.core.IPay
import com.effective.android.service.pay.core.alipay.AliPay
import com.effective.android.service.pay.core.wpay.WechatPay
import com.effective.android.service.pay.data.PayRepository
import com.effective.android.service.pay.vm.CheckoutCounterActivityVm

class CheckoutCounterActivity : BaseVmActivity<CheckoutCounterActivityVm>() {

    private var product: Product? = null
    private var agreePolicy: Boolean = false
    /**
     * Lazy, so WechatPay is built only when the first WeChat order arrives, long after onCreate
     * has run.
     */
    private val wechatPay: IPay by lazy { WechatPay(this) }
    /**
     * Tells the router listener the outcome, then closes the screen on both success and failure; a
     * toast is shown only on failure.
     */
    private val wechatPayResult = object : WxPayCallback{
        override fun onResult(
            isSucess: Boolean,
            errCode: Int?,
            errMsg: String?,
            msgType: String?
        ) {
            val payMainRouterListener: PayMainRouterListener? = PayRepository.get().payMainRouterListener
            payMainRouterListener?.doPurchaseResult(isSucess)
            if (isSucess) {
                finish()
                return
            }
            ToastUtils.show(this@CheckoutCounterActivity, "购买失败，请加入反馈群进行反馈～")
            finish()
        }
    }

    private val aliPay: IPay by lazy { AliPay(this) }

    companion object {
        /**
         * The product is stored under the "product" key that onCreate reads back with
         * getParcelableExtra, so Product travels as a Parcelable.
         */
        fun start(context: Context, product: Product) {
            val intent = Intent(context, CheckoutCounterActivity::class.java)
            intent.putExtra("product",product)
            context.startActivity(intent)
        }
    }

    override fun getLayoutRes(): Int = R.layout.activity_checkout_counter

    override fun getViewModel(): Class<CheckoutCounterActivityVm> = CheckoutCounterActivityVm::class.java


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unRegisterWx in onDestroy.
        Sdks.serviceAccount.registerWx(this)
        StatusbarHelper.setStatusBarColor(this, 0, true)
        // The safe cast gives null when the extra is absent or of another type, and that takes the
        // early-exit branch below.
        product = intent.getParcelableExtra<Parcelable>("product") as? Product
        if (product == null) {
            ToastUtils.show(this,"订单异常，请稍后重试")
            finish()
            return
        }
        LogUtils.d("pay", product.toString())
        // Observers are attached before initView wires the click handlers, so every order a click
        // requests is observed.
        initObserver()
        initView(product!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.destroy()
        // Undoes the callback registration made when a WeChat order succeeds.
        Sdks.serviceAccount.unregisterPayCallback(wechatPayResult)
        Sdks.serviceAccount.unRegisterWx(this)
    }

    override fun onResume() {
        super.onResume()
    }

    private fun initObserver() {
        viewModel.run {
            //支付宝
            aliPayOrder().observe(this@CheckoutCounterActivity) {
                // Hides the loading indicator that the click handler showed, whether or not the
                // order was created.
                LoadingMaker.hideLoading()
                if (it.first) {
                    // When the flag is true the order is assumed to be non-null; on a false result
                    // the listener is told but the screen stays open.
                    aliPay.pay(it.second!!) {
                        PayRepository.get().payMainRouterListener?.doPurchaseResult(it)
                        if (it) {
                            this@CheckoutCounterActivity.finish()
                        }
                    }
                } else {
                    ToastUtils.show(this@CheckoutCounterActivity, "购买失败，请加入反馈群进行反馈～")
                    // Only the Alipay failure path also sends the user to the feedback screen.
                    PayRepository.get().payMainRouterListener?.goFeedback(this@CheckoutCounterActivity)
                    finish()
                }
            }
            //微信
            wxPayOrder().observe(this@CheckoutCounterActivity) {
                LoadingMaker.hideLoading()
                if (it.first) {
                    // the result arrives through wechatPayResult
                    wechatPay.pay(it.second!!) {
                    }
                    // Registered after pay so that WeChat's later result reaches wechatPayResult,
                    // which finishes the screen.
                    Sdks.serviceAccount.registerPayCallback(wechatPayResult)
                } else {
                    ToastUtils.show(this@CheckoutCounterActivity, "购买失败，请加入反馈群进行反馈～")
                    finish()
                }
            }
        }

    }

    @SuppressLint("SetTextI18n")
    private fun initView(product: Product) {
        findViewById<TextView>(R.id.ticket_info).text = product.title
        findViewById<TextView>(R.id.number_info).text = "¥${product.price}"
        // Both payment rows follow the same pattern: if the agreement is unchecked, the dialog
        // runs the purchase once it is confirmed; otherwise the purchase runs at once.
        findViewById<RelativeLayout>(R.id.wechat_pay).setOnClickListener {
            if (!agreePolicy){
                showSurePolicy {
                    LoadingMaker.showLoading(this)
                    doWeChatPay(product)
                }
                return@setOnClickListener
            }
            LoadingMaker.showLoading(this)
            doWeChatPay(product)
        }
        findViewById<RelativeLayout>(R.id.ali_pay).setOnClickListener {
            if (!agreePolicy){
                showSurePolicy {
                    LoadingMaker.showLoading(this)
                    doALiPay(product)
                }
                return@setOnClickListener
            }
            LoadingMaker.showLoading(this)
            doALiPay(product)
        }
        findViewById<ImageView>(R.id.iv_check_agreement).setOnClickListener {
            // Toggles the flag and mirrors it in the checkbox's selected state, which
            // showSurePolicy also updates.
            agreePolicy = !agreePolicy
            findViewById<ImageView>(R.id.iv_check_agreement).isSelected = agreePolicy
        }
        findViewById<TextView>(R.id.tv_vip_user_policy).setOnClickListener {
            PayRepository.get().payMainRouterListener?.goVipPolicy(this)
        }
    }

    fun doALiPay(product: Product) {
        viewModel.doAliPurchase(product)
    }

    fun doWeChatPay(product: Product) {
        viewModel.doWxPurchase(product)
    }

    /**
     * action runs only from the dialog's right button, which also sets the flag; any other way of
     * leaving the dialog leaves the flag and the purchase untouched.
     */
    fun showSurePolicy(action:()->Unit){
        DefaultAlertDialog(this, "我已阅读《会员服务协议》").apply {
            setRightClickListener {
                agreePolicy = true
                this@CheckoutCounterActivity.findViewById<ImageView>(R.id.iv_check_agreement).isSelected = agreePolicy
                action()
            }
        }.show()
    }

}
