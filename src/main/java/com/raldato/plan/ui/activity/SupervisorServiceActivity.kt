/*
 * Shows a screen where the user picks one of two supervisor roles, sees that role's function list
 * and their own points, and can open chat, buy the service or view their points history.
 * SupervisorVm supplies the role list, the points text and a chat signal, and observers push these
 * into the two SupervisorRoleView widgets, tv_my_points and FunAdapter. viewModel.supervisorInfo
 * holds the current role. It is set by the first list load and by taps on either role view, and it
 * is read when the chat signal arrives. Purchase results arrive over EventBus, which is registered
 * in onCreate and unregistered in onDestroy.
 */
package com.raldato.plan.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.R
import com.raldato.plan.data.bean.CharacterInfo
import com.raldato.plan.data.bean.SupervisorInfo
import com.raldato.plan.data.event.SupervisorPurChaseEvent
import com.raldato.plan.ui.common.CommonVmActivity
import com.raldato.plan.ui.dialog.CommonTipDialog
import com.raldato.plan.ui.dialog.PurchaseSupervisorDialog
import com.raldato.plan.ui.widget.SupervisorRoleView
import com.raldato.plan.utils.SkinUtils
import com.raldato.plan.utils.WechatUtils
import com.raldato.plan.vm.SupervisorVm
import com.effective.android.base.util.DisplayUtils
import com.effective.android.base.util.EventbusUtils
import com.effective.android.base.view.corner.CornerView
import com.effective.android.base.view.dialog.SimpleOptionSheetDialog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SupervisorServiceActivity : CommonVmActivity<SupervisorVm>() {

    companion object {
        /**
         * Returns quietly when the context is null, so callers can pass a nullable context without
         * checking it first.
         */
        fun start(mContext: Context?) {
            if (null == mContext) {
                return
            } else {
                mContext.startActivity(
                    Intent(mContext, SupervisorServiceActivity::class.java)
                )
            }
        }
    }

    /**
     * Lazy, so the asset font is loaded once, when the first number cell is bound, and then shared
     * by every holder.
     */
    val typeface by lazy {
        Typeface.createFromAsset(assets, "AlibabaPuHuiTi-2-115-Black.ttf")
    }

    val funAdapter by lazy {
        FunAdapter()
    }

    private fun getCharacterTextView(characterInfo: CharacterInfo): TextView {
        val characterTextView = TextView(this)
        val layoutParams = LinearLayout.LayoutParams(
            DisplayUtils.dip2px(this, 100f),
            DisplayUtils.dip2px(this, 44f)
        )
        layoutParams.rightMargin = DisplayUtils.dip2px(this, 6f)
        characterTextView.layoutParams = layoutParams
        if (!characterTextView.paint.isFakeBoldText) {
            characterTextView.paint.isFakeBoldText = true
        }
        characterTextView.setTextColor(
            SkinUtils.getColorStateListCompat(this, R.color.ce_supervisor_character_text)
        )
        characterTextView.setBackgroundResource(R.drawable.se_supervisor_character_text)
        characterTextView.gravity = Gravity.CENTER
        characterTextView.text = characterInfo.name
        characterTextView.tag = characterInfo
        return characterTextView
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_supervisor_layout
    }

    override fun getViewModel(): Class<SupervisorVm> {
        return SupervisorVm::class.java
    }

    /**
     * Order matters here: initView attaches the adapter and layout manager before initViewModel's
     * observers can call updateData, and the listeners are set only after the views are prepared.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initViewModel()
        initListener()
        EventbusUtils.register(this)
    }

    override fun onDestroy() {
        EventbusUtils.unregister(this)
        super.onDestroy()
    }

    /**
     * MAIN thread mode runs this on the main thread, so the dialogs can be shown whatever thread
     * posted the event. On success the points are requested again through getMyAc, which refreshes
     * tv_my_points via myPointsLd. On failure only the tip is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SupervisorPurChaseEvent) {
        if (event.success) {
            val commonTipDialog = CommonTipDialog(
                this,
                R.drawable.ic_emoji_positive,
                R.string.supervisor_purchase_success_title,
                R.string.supervisor_purchase_success_detail
            )
            commonTipDialog.show()
            viewModel.getMyAc()
        } else {
            val commonTipDialog = CommonTipDialog(
                this,
                R.drawable.ic_emoji_negative,
                R.string.supervisor_purchase_fail_title,
                R.string.supervisor_purchase_fail_detail
            )
            commonTipDialog.show()
        }
    }

    private fun initView() {
        // Marks the first role as selected so the highlight agrees with the list observer, which
        // makes the first role the current one.
        findViewById<View>(R.id.supervisor_role_view_1).isSelected = true
        findViewById<RecyclerView>(R.id.function_list).adapter = funAdapter
        findViewById<RecyclerView>(R.id.function_list).layoutManager = LinearLayoutManager(this)
    }

    private fun initViewModel() {
        viewModel.loadSupervisorList()
        // With one item, only view 1 is filled; with two or more, both are filled; with an empty
        // list nothing changes and supervisorInfo stays null. The function list is replaced only
        // when the first role's message is non-empty, otherwise the adapter keeps its default
        // rows.
        viewModel.supervisorListLd.observe(this) {
            if (it.size >= 1) {
                viewModel.supervisorInfo = it[0]
                (findViewById<View>(R.id.supervisor_role_view_1) as SupervisorRoleView).setData(
                    it[0]
                )
                if (it[0].message.isNotEmpty()) {
                    funAdapter.updateData(it[0].message)
                }
            }
            if (it.size >= 2) {
                (findViewById<View>(R.id.supervisor_role_view_2) as SupervisorRoleView).setData(it[1])
            }
        }
        viewModel.myPointsLd.observe(this) {
            findViewById<TextView>(R.id.tv_my_points).text = it
        }
        viewModel.getMyAc()
        // The emitted value is ignored. Each emission opens the WeChat supervise flow for the
        // current role's wxuserid, which is null if no role has been chosen yet.
        viewModel.setAgentBotLd.observe(this) {
            WechatUtils.goToSupervise(this, viewModel.supervisorInfo?.wxuserid)
        }
    }

    private fun initListener() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        // Each Pair holds a sheet label and the action to run when that label is tapped.
        findViewById<ImageView>(R.id.iv_more).setOnClickListener {
            val list = mutableListOf(
                Pair("使用说明") {
                    WebActivity.start(
                        this,
                        "https://docs.example/supervisor-service-guide",
                        "监督服务使用说明"
                    )
                },
                Pair("积分明细") {
                    SupervisorPointsRecordActivity.start(this)
                }
            )
            SimpleOptionSheetDialog(list).show(supportFragmentManager, "supervisor_more_option")
        }
        // Selecting role 1 clears role 2's highlight, takes the role from the view's own
        // supervisorInfo and sets corner direction 3. If that role's message is null or empty, the
        // previous role's rows stay on screen.
        findViewById<SupervisorRoleView>(R.id.supervisor_role_view_1).setOnClickListener {
            (findViewById<View>(R.id.supervisor_role_view_1)).isSelected = true
            (findViewById<View>(R.id.supervisor_role_view_2)).isSelected = false
            viewModel.supervisorInfo =
                findViewById<SupervisorRoleView>(R.id.supervisor_role_view_1)?.supervisorInfo
            findViewById<CornerView>(R.id.corner_view).setCornerDirection(3)
            val list = viewModel.supervisorInfo?.message
            if (list?.isNotEmpty() == true) {
                funAdapter.updateData(list)
            }
        }
        // Mirrors the role 1 handler, but selects view 2 and uses corner direction 4.
        findViewById<SupervisorRoleView>(R.id.supervisor_role_view_2).setOnClickListener {
            (findViewById<View>(R.id.supervisor_role_view_1)).isSelected = false
            (findViewById<View>(R.id.supervisor_role_view_2)).isSelected = true
            viewModel.supervisorInfo =
                findViewById<SupervisorRoleView>(R.id.supervisor_role_view_2)?.supervisorInfo
            findViewById<CornerView>(R.id.corner_view).setCornerDirection(4)
            val list = viewModel.supervisorInfo?.message
            if (list?.isNotEmpty() == true) {
                funAdapter.updateData(list)
            }
        }
        // Chat is not opened here. It opens later, in the setAgentBotLd observer, once the view
        // model reports back.
        findViewById<TextView>(R.id.tv_enter_chat).setOnClickListener {
            viewModel.setAgentBot()
        }
        findViewById<TextView>(R.id.tv_purchase).setOnClickListener {
            // The outcome of the purchase comes back as a SupervisorPurChaseEvent handled by
            // onEvent.
            PurchaseSupervisorDialog.show(supportFragmentManager)
        }
        findViewById<TextView>(R.id.tv_use_points).setOnClickListener {
            SupervisorPointsRecordActivity.start(this)
        }
    }

    inner class FunHolder(view: View) : RecyclerView.ViewHolder(view) {
        @SuppressLint("SetTextI18n")
        fun bindData(string: String, position: Int) {
            // The adapter position starts at 0 but numbering starts at 1, so position 0 shows "1"
            // and position 4 shows "5".
            itemView.findViewById<TextView>(R.id.number).text = (position + 1).toString()
            itemView.findViewById<TextView>(R.id.title).text = string
            itemView.findViewById<TextView>(R.id.number).typeface = typeface
        }
    }

    inner class FunAdapter : RecyclerView.Adapter<FunHolder>() {

        /**
         * Clears the current rows, adds every given string and redraws all rows, because
         * notifyDataSetChanged gives no per-item diff.
         */
        fun updateData(data: List<String>) {
            this.data.clear()
            this.data.addAll(data)
            notifyDataSetChanged()
        }

        /**
         * Default rows, shown until a role with a non-empty message list is loaded or selected.
         */
        val data: ArrayList<String> = arrayListOf<String>(
            "打卡任务提醒",
            "一对一监督激励",
            "陪聊倾诉、情绪价值",
            "答疑解惑",
            "更多惊喜"
        )

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: FunHolder, position: Int) {
            holder.bindData(data[position], position)
        }

        /**
         * Inflating with attachToRoot false gives the item the parent's layout params while
         * leaving the attaching to RecyclerView.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FunHolder {
            val holder = FunHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_supervisor_fun, parent, false)
            )
            return holder
        }
    }
}
