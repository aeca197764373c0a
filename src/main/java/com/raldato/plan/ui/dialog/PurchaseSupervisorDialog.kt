/*
 * Bottom sheet for buying a supervisor product with WeChat Pay, backed by a SupervisorVm obtained
 * from the hosting BaseActivity. initView observes the product list, the user's points and the
 * created order, then asks the view model for the purchase config. Up to three TextViews are
 * filled from the list, each tagged with its Product so a tap can set selectProduct. Tapping
 * purchase shows loading and requests an order; when it arrives, payment is launched and
 * wechatPayResult posts a SupervisorPurChaseEvent and closes the dialog. onStop clears the order
 * value and onDestroy unregisters the callback.
 */
package com.raldato.plan.ui.dialog

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.event.SupervisorPurChaseEvent
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.vm.SupervisorVm
import com.effective.android.base.activity.BaseActivity
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.EventbusUtils
import com.effective.android.base.view.dialog.AbsDialogFragment
import com.effective.android.base.view.dialog.LoadingMaker
import com.effective.android.service.account.WxPayCallback
import com.effective.android.service.pay.Product
import com.effective.android.service.pay.ServicePay
import com.plugin.component.SdkManager

class PurchaseSupervisorDialog : AbsDialogFragment() {

    companion object {
        fun show(manager: FragmentManager) {
            PurchaseSupervisorDialog().show(manager, "PurchaseSupervisorDialog")
        }
    }

    /**
     * Set to the first product once the list loads; if the list is empty it stays null and
     * purchase only shows loading.
     */
    private var selectProduct: Product? = null
    private var supervisorVm: SupervisorVm? = null

    /**
     * Kept in a field so the same instance can be registered and later unregistered;
     * dismissAllowingStateLoss avoids the exception dismiss throws once the activity state has
     * been saved.
     */
    private val wechatPayResult = object : WxPayCallback {
        override fun onResult(success: Boolean, code: Int?, message: String?, ext: String?) {
            EventbusUtils.post(SupervisorPurChaseEvent(success))
            dismissAllowingStateLoss()
        }
    }

    override fun layout(): Int {
        return R.layout.dialog_purchase_supervisor
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            setGravity(Gravity.BOTTOM)
            setBackgroundDrawableResource(android.R.color.transparent)
            decorView.setPadding(0, 0, 0, 0)
            val lp = attributes
            lp.run {
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the sheet spans the screen width
                // at its content height.
                width = -1
                height = -2
            }
            attributes = lp
        }
    }

    override fun initView() {
        //配置rule
        if (!TextUtils.isEmpty(HomeState.operationConfig.supervisorRule)) {
            requireView().findViewById<TextView>(R.id.tv_rule).text = HomeState.operationConfig.supervisorRule
        }
        // The cast throws if the hosting activity is not a BaseActivity.
        supervisorVm = (activity as BaseActivity).getShareViewModel(SupervisorVm::class.java)
        supervisorVm?.products?.observe(this, Observer {
            // first tells whether loading succeeded and second is the list; for example a two-item
            // list fills tv_product_1 and tv_product_2 and leaves tv_product_3 as laid out.
            if (it.first) {
                if (it.second.isNotEmpty()) {
                    bindProduct(requireView().findViewById(R.id.tv_product_1), it.second[0])
                    //默认选中第一个
                    requireView().findViewById<TextView>(R.id.tv_product_1).isSelected = true
                    requireView().findViewById<TextView>(R.id.tv_product_2).isSelected = false
                    requireView().findViewById<TextView>(R.id.tv_product_3).isSelected = false
                    selectProduct = it.second[0]
                }
                if (it.second.size > 1) {
                    bindProduct(requireView().findViewById(R.id.tv_product_2), it.second[1])
                }
                if (it.second.size > 2) {
                    bindProduct(requireView().findViewById(R.id.tv_product_3), it.second[2])
                }
                if (it.second.size > 3) {
                    bindProduct(requireView().findViewById(R.id.tv_product_3), it.second[3])
                }

            }
        })
        // Requested after the products observer is attached, so the result reaches it.
        supervisorVm?.getPurchaseConfig()

        supervisorVm?.myPointsLd?.observe(this, Observer {
            requireView().findViewById<TextView>(R.id.tv_my_points).text = it
        })

        supervisorVm?.wxPayorderInfo?.observe(this, Observer {
            // Null is the value onStop writes, so it is skipped rather than treated as a failed
            // order.
            it ?: return@Observer
            LoadingMaker.hideLoading()
            if (it.first) {
                //微信支付
                SdkManager.getSdk(ServicePay::class.java)?.weChatpay(requireActivity(), it.second) {

                }
                Sdks.account.registerPayCallback(wechatPayResult)
            } else {
                ToastUtils.show(requireContext(), "购买失败，请加入反馈群进行反馈")
                dismissAllowingStateLoss()
            }
        })
        initListener()
    }

    /**
     * The price is shown with a yuan suffix, and the Product is stored in the view tag, which the
     * click listener in initListener reads back.
     */
    fun bindProduct(textView: TextView, product: Product) {
        textView.visibility = View.VISIBLE
        textView.text = "${product.price}元"
        textView.tag = product
    }

    fun initListener() {
        requireView().findViewById<TextView>(R.id.tv_purchase).setOnClickListener {
            LoadingMaker.showLoading(requireContext())
            selectProduct?.run {
                supervisorVm?.doWxPurchase(this)
            }
        }

        // Each child of layout_products keeps single selection: all children are deselected, then
        // the tapped one is selected; a child without a Product tag changes the highlight but not
        // selectProduct.
        requireView().findViewById<LinearLayout>(R.id.layout_products).children.forEach {
            it.setOnClickListener { _ ->
                if (it.tag is Product) {
                    selectProduct = it.tag as Product
                }
                requireView().findViewById<LinearLayout>(R.id.layout_products).children.forEach {
                    it.isSelected = false
                }
                it.isSelected = true
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Clearing the order LiveData keeps a later observer from launching payment again for an
        // old order.
        supervisorVm?.wxPayorderInfo?.value = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerPayCallback so the account SDK stops calling back into this destroyed
        // fragment.
        Sdks.account.unregisterPayCallback(wechatPayResult)
    }
}
