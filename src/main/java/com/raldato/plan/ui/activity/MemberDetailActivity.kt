/*
 * Shows the membership purchase screen: a numbered list of member benefits, a horizontal list of
 * products, and a header that depends on the account's VIP state. initView builds the views and
 * starts observing the view model's product stream before initData asks for the config, so the
 * first result is not missed. Tapping a product card goes through doPurchase to the pay service. A
 * successful PurChaseEvent, delivered on the main thread, closes the page. The EventBus
 * subscription lives from onCreate to onDestroy.
 */
package com.raldato.plan.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.R
import com.raldato.plan.Sdks
import com.raldato.plan.data.event.PurChaseEvent
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.ui.common.CommonVmActivity
import com.raldato.plan.vm.MemberDetailVm
import com.effective.android.base.systemui.QMUIDisplayHelper
import com.effective.android.base.util.DateUtils
import com.effective.android.base.util.DisplayUtils
import com.effective.android.base.util.EventbusUtils
import com.effective.android.base.view.TitleBarView
import com.effective.android.service.pay.Product
import com.effective.android.service.pay.ServicePay
import com.plugin.component.SdkManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 描述:会员购买页面
 *
 * */
class MemberDetailActivity : CommonVmActivity<MemberDetailVm>() {

    /**
     * Launches the screen from any context with no extras; nothing is read from the intent.
     */
    companion object {
        fun start(context: Context) {
            Intent(context, MemberDetailActivity::class.java).run {
                context.startActivity(this)
            }
        }
    }

    /**
     * Backing list for ProductAdapter. It is cleared and refilled in place on each observed
     * update, so the adapter keeps reading the same list reference.
     */
    var products = mutableListOf<Product>()

    /**
     * Filled once in initView, either from the comma-separated config string or from four built-in
     * strings; PowerAdapter reads it directly.
     */
    var powerDesc = mutableListOf<String>()

    override fun getLayoutRes(): Int {
        return R.layout.activity_member_purchase_detail
    }

    override fun getViewModel(): Class<MemberDetailVm> {
        return MemberDetailVm::class.java
    }

    /**
     * Only triggers loading; results come back through viewModel.products(), which initView must
     * already be observing.
     */
    fun initData() {
        viewModel.getConfig()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun initView() {
        findViewById<TitleBarView>(R.id.title_bar).setLeftIconClickListener {
            finish()
        }

        // The gradient span is estimated as text size times character count, using the text desc_1
        // has before the header branch below replaces it. For example, 40px text with 8 characters
        // gives a 320px span, and CLAMP holds the end color past it. The desc_2 gradient also uses
        // desc_1's measurements.
        val tmpLinearGradient = LinearGradient(
                0f, 0f,
                findViewById<TextView>(R.id.desc_1).paint.textSize * findViewById<TextView>(R.id.desc_1).text.length * 1f,
                0f,
                Color.parseColor("#CB77FE"),
                Color.parseColor("#60F2DE"),
                Shader.TileMode.CLAMP)
        findViewById<TextView>(R.id.desc_1).paint.shader = tmpLinearGradient

        val linearGradient = LinearGradient(
                0f, 0f,
                findViewById<TextView>(R.id.desc_1).paint.textSize * findViewById<TextView>(R.id.desc_1).text.length * 1f,
                0f,
                Color.parseColor("#2F36E1"),
                Color.parseColor("#813EEE"),
                Shader.TileMode.CLAMP)
        findViewById<TextView>(R.id.desc_2).paint.shader = linearGradient

        // isEmpty also covers null. split keeps empty pieces, so "a,,b" yields three rows, one of
        // them blank.
        if (!TextUtils.isEmpty(HomeState.operationConfig.vipfunction)) {
            powerDesc.addAll(HomeState.operationConfig.vipfunction.split(","))
        } else {
            powerDesc.add(getString(R.string.purchase_member_power_1))
            powerDesc.add(getString(R.string.purchase_member_power_2))
            powerDesc.add(getString(R.string.purchase_member_power_3))
            powerDesc.add(getString(R.string.purchase_member_power_4))
        }

        // Adapters are attached before any data arrives and show nothing until products is filled
        // and notified.
        findViewById<RecyclerView>(R.id.power_list).adapter = PowerAdapter()
        findViewById<RecyclerView>(R.id.power_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.product_list).adapter = ProductAdapter()
        findViewById<RecyclerView>(R.id.product_list).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)


        // first says whether products are available. When it is false, the list is hidden and the
        // previously held items stay as they were.
        viewModel.products().observe(this) { products ->
            findViewById<RecyclerView>(R.id.product_list).visibility = if (products.first) View.VISIBLE else View.GONE

            if (products.first) {
                this.products.clear();
                this.products.addAll(products.second);
                findViewById<RecyclerView>(R.id.product_list).adapter?.notifyDataSetChanged()
            }
        }

        findViewById<View>(R.id.logo).setOnClickListener {
            SdkManager.getSdk(ServicePay::class.java)?.pay(this, Product());
        }

        // A vip value of 2 shows fixed texts. Any other VIP state shows the remaining days from
        // DateUtils.getDiffDay(vipDate), formatted into plan_setting_days_count. Non-members get
        // the default purchase texts.
        if (Sdks.account.isVip) {

            findViewById<TextView>(R.id.tv_title).text = getString(R.string.purchase_title_already);
            if (Sdks.account.userInfo?.vip == 2) {
                findViewById<TextView>(R.id.desc_1).text = getString(R.string.purchase_desc_vip_forever);
                findViewById<TextView>(R.id.desc_2).text = getString(R.string.purchase_vip);
            } else {

                findViewById<TextView>(R.id.desc_1).text = getString(R.string.purchase_desc_vip_remain);
                findViewById<TextView>(R.id.desc_2).text = getString(R.string.plan_setting_days_count, DateUtils.getDiffDay(Sdks.account.vipDate));
            }
        } else {
            findViewById<TextView>(R.id.tv_title).text = getString(R.string.purchase_title);
            findViewById<TextView>(R.id.desc_1).text = getString(R.string.purchase_desc_1);
            findViewById<TextView>(R.id.desc_2).text = getString(R.string.purchase_desc_2);
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initView runs before initData so that the observer exists before the config request is
        // made.
        initView()
        initData()
        EventbusUtils.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the view model's own resources, in addition to the framework's lifecycle
        // handling.
        viewModel.destroy()
        EventbusUtils.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PurChaseEvent) {
        // A failed purchase leaves the page open so the user can retry.
        if (event.success) {
            finish()
        }
    }

    fun doPurchase(product: Product) {
        SdkManager.getSdk(ServicePay::class.java)?.pay(this, product)
    }

    inner class ProductAdapter : RecyclerView.Adapter<ProductHolder>() {
        override fun getItemCount() = products.size


        override fun onBindViewHolder(holder: ProductHolder, position: Int) {
            // Marks the final item so that only it gets the trailing end margin.
            holder.bindData(products[position], position, position == itemCount - 1)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductHolder {
            return ProductHolder(LayoutInflater.from(parent.context).inflate(R.layout.holder_purchase_product_layout, parent, false))
        }
    }

    inner class ProductHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindData(product: Product, position: Int, isLast: Boolean) {
            itemView.findViewById<TextView>(R.id.title).text = product.title
            itemView.findViewById<TextView>(R.id.price).text = "¥${product.price}"
            itemView.findViewById<TextView>(R.id.info).text = product.info

            // 获取 LayoutParams
            val layoutParams = itemView.layoutParams

            (layoutParams as ViewGroup.MarginLayoutParams).run {
                // The margin is set on every bind because holders are recycled and may carry the
                // value from an earlier position.
                setMarginEnd(if (isLast) (DisplayUtils.dip2px(itemView.context, 12f)) else 0)

                if (products.size > 2) {
                    // With more than two products, each card is sized so that two fit on screen.
                    // For example, with a 1080px screen and 12dp=36px, 34dp=102px, the width is
                    // (1080 − 108 − 102) / 2 = 435px. With two or fewer products, the inflated
                    // layout's width is kept.
                    width = (QMUIDisplayHelper.getScreenWidth(itemView.context) - 3 * DisplayUtils.dip2px(itemView.context, 12f) - DisplayUtils.dip2px(itemView.context, 34f)) / 2
                }
            }

            // Assigning the params back to the view makes the changed margin and width take
            // effect.
            itemView.layoutParams = layoutParams

            itemView.setOnClickListener {
                doPurchase(product)
            }
        }
    }

    inner class PowerAdapter : RecyclerView.Adapter<PowerHolder>() {
        override fun getItemCount() = powerDesc.size


        override fun onBindViewHolder(holder: PowerHolder, position: Int) {
            holder.bindData(powerDesc[position], position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PowerHolder {
            return PowerHolder(LayoutInflater.from(parent.context).inflate(R.layout.holder_purchase_power_layout, parent, false))
        }
    }

    inner class PowerHolder(view: View) : RecyclerView.ViewHolder(view) {

        @SuppressLint("SetTextI18n")
        fun bindData(desc: String, position: Int) {
            // Benefit rows are numbered from 1, using the adapter position plus one.
            itemView.findViewById<TextView>(R.id.number).text = (position + 1).toString();
            itemView.findViewById<TextView>(R.id.title).text = desc
        }
    }


}
