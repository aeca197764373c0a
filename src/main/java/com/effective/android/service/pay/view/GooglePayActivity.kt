/*
 * Shows the Product passed in the launching Intent and starts a Google Play purchase for its id
 * through GooglePayManager. onCreate creates the client before anything else, and onDestroy ends
 * the connection, so the client lives as long as the activity does.
 */
package com.effective.android.service.pay.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.widget.RelativeLayout
import android.widget.TextView

import com.raldato.googlepay.GooglePayManager
import com.effective.android.base.activity.BaseActivity
import com.effective.android.base.systemui.StatusbarHelper
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.view.dialog.LoadingMaker
import com.effective.android.service.pay.Product
import com.effective.android.service.pay.R

class GooglePayActivity : BaseActivity() {

    companion object {
        fun start(context: Context, product: Product) {
            val intent = Intent(context, GooglePayActivity::class.java)
            intent.putExtra("product", product)
            context.startActivity(intent)
        }
    }

    private var product: Product? = null

    override fun getLayoutRes(): Int = R.layout.activity_google_pay

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GooglePayManager.createClient(this)
        StatusbarHelper.setStatusBarColor(this, 0, true)
        // The safe cast gives null for a missing or mistyped extra, and the screen then finishes.
        product = intent.getParcelableExtra<Parcelable>("product") as? Product
        if (product == null) {
            ToastUtils.show(this, "订单异常，请稍后重试")
            finish()
            return
        }
        initView(product!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        GooglePayManager.endConn()
    }

    private fun initView(product: Product) {
        findViewById<TextView>(R.id.ticket_info).text = product.title
        findViewById<TextView>(R.id.number_info).text = "¥${product.price}"
        // Shows the loading indicator before the purchase starts.
        findViewById<RelativeLayout>(R.id.google_pay).setOnClickListener {
            LoadingMaker.showLoading(this)
            doGooglePlay()
        }
    }

    fun doGooglePlay() {
        // Reads the product field rather than taking a parameter, and calls doPay only when both
        // the product and its id are non-null.
        product?.id?.let { GooglePayManager.doPay(this, it) }
    }

}
