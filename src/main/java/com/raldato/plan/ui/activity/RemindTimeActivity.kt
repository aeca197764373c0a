/*
 * Lists a plan's reminders from the view model's LiveData and lets the user add, switch or delete
 * them. Each change is first applied on the device through RemindUtils and marks the screen dirty.
 * The next reminder list that arrives is then shown and uploaded once, after which dirty is
 * cleared. On start the screen loads the stored reminders and requests a sync through
 * syncRemindGet; every reminder reported in syncAddRemindsLd is opened as new. Adding goes through
 * two dialogs: first the repeat day, then the time.
 */
package com.raldato.plan.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.EXTRA_PLAN
import com.raldato.plan.EXTRA_REMIND_TA_LIST
import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.PlanInfoAttributes
import com.raldato.plan.data.bean.RemindTime
import com.raldato.plan.data.bean.TaRemind
import com.raldato.plan.ui.adapter.RemindTimeAdapter
import com.raldato.plan.ui.common.CommonVmActivity
import com.raldato.plan.ui.dialog.PickNormalTimeDialog
import com.raldato.plan.ui.viewholder.OnRemindTimeItemListener
import com.raldato.plan.utils.CalenderRemindUtils
import com.raldato.plan.utils.RemindUtils
import com.raldato.plan.vm.RemindTimeActivityVm
import com.effective.android.base.view.TitleBarView
import com.effective.android.base.view.dialog.SimpleOptionSheetDialog
import java.util.Calendar

/**
 * A plan's reminders: strong ones go to the system alarm clock, the others to the calendar. For a
 * plan that someone else executes, the reminders are also sent to TA through the plan's taRemind
 * list, handed back to the caller as RESULT_OK with extra_remind_ta_list.
 */
class RemindTimeActivity : CommonVmActivity<RemindTimeActivityVm>() {

    companion object {
        fun start(activity: Activity, plan: PlanInfo, reqCode: Int) {
            activity.startActivityForResult(
                Intent(activity, RemindTimeActivity::class.java).putExtra(EXTRA_PLAN, plan), reqCode
            )
        }
    }

    private lateinit var plan: PlanInfo
    private val adapter = RemindTimeAdapter()
    /**
     * Set with the switch and applied only to reminders added afterwards; existing reminders keep
     * their own strong flag.
     */
    private var strong = false
    // set by a user change; the next list from the database is then uploaded
    private var dirty = false

    override fun getLayoutRes() = R.layout.activity_remind_time

    override fun getViewModel() = RemindTimeActivityVm::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val p = intent.getSerializableExtra(EXTRA_PLAN) as? PlanInfo
        // A plan without a planId closes the screen; from here on, planId is used with !! as
        // non-null.
        if (p?.planId == null) {
            finish()
            return
        }
        plan = p
        findViewById<TitleBarView>(R.id.title_bar).setLeftIconClickListener { finish() }
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter.onRemindTimeItemListener = object : OnRemindTimeItemListener {
            // Positions index adapter.dataList, so they refer to the list as it was last shown.
            override fun delete(pos: Int) = deleteRemind(adapter.dataList[pos])
            override fun switch_(pos: Int, isOpen: Boolean) = switchRemind(adapter.dataList[pos], isOpen)
        }
        findViewById<FrameLayout>(R.id.layout_strong_switch).setOnClickListener {
            strong = !strong
            showStrong()
        }
        findViewById<FrameLayout>(R.id.fl_add).setOnClickListener { pickDay() }
        initViewModel()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initViewModel() {
        viewModel.remindsLd().observe(this) {
            val list = it ?: emptyList()
            adapter.clear()
            adapter.addAll(list)
            adapter.notifyDataSetChanged()
            // The empty view shows only when there are no reminders, including when the list is
            // null.
            findViewById<LinearLayout>(R.id.rl_empty).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            if (dirty) {
                // Cleared before the upload so that only one upload follows each batch of changes.
                dirty = false
                viewModel.syncRemindUpload(plan.planId!!, list)
            }
        }
        // reminders kept on the server but not on this phone get their alarm or calendar event here
        viewModel.syncAddRemindsLd.observe(this) {
            it?.forEach { remind -> openRemind(remind, true) }
        }
        viewModel.loadRemindTimeByPlan(plan.planId!!)
        viewModel.syncRemindGet(plan)
    }

    private fun showStrong() {
        findViewById<FrameLayout>(R.id.layout_strong_switch)
            .setBackgroundResource(if (strong) R.drawable.sh_bg_switch_open else R.drawable.sh_bg_switch_close)
        findViewById<View>(R.id.v_strong_open).visibility = if (strong) View.VISIBLE else View.GONE
        findViewById<View>(R.id.v_strong_close).visibility = if (strong) View.GONE else View.VISIBLE
    }

    private fun pickDay() {
        val days = listOf(
            CalenderRemindUtils.EVERYDAY, CalenderRemindUtils.WEEKDAYS, CalenderRemindUtils.WEEKEND,
            CalenderRemindUtils.MON, CalenderRemindUtils.TUE, CalenderRemindUtils.WED, CalenderRemindUtils.THU,
            CalenderRemindUtils.FRI, CalenderRemindUtils.SAT, CalenderRemindUtils.SUN
        )
        SimpleOptionSheetDialog.show(supportFragmentManager, days.map { day -> Pair(day, { pickTime(day) }) })
    }

    private fun pickTime(day: String) {
        val now = Calendar.getInstance()
        // The time dialog opens at the current time as zero-padded HH:mm, e.g. 9:05 gives "09:05".
        val current = String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE))
        PickNormalTimeDialog.show(supportFragmentManager, current) { hour, minute -> addRemind(day, hour, minute) }
    }

    /**
     * Reminders are meant for TA whenever the user is not the plan's executor.
     */
    private fun forTa() = !plan.iAmExecutor()

    private fun addRemind(day: String, hour: String, minute: String) {
        // The first argument joins plan id, day, hour and minute with '#', e.g. plan 42 on day d
        // at 08:05 gives "42#d#08#05", so the same plan, day and time give the same text.
        val remind = RemindTime(
            "${plan.planId}#$day#$hour#$minute", plan.planId, plan.title, plan.assetId,
            day, hour, minute, false, 0L, strong, forTa()
        )
        dirty = true
        // true marks this as a new reminder, unlike the false that switchRemind passes when it
        // turns a reminder back on.
        openRemind(remind, true)
        if (forTa()) {
            // For TA, the updated list is handed back to the caller at once, without waiting for
            // the upload.
            returnTaList(viewModel.getRemindForTaInfo(day, hour, minute, strong, plan))
        }
    }

    private fun openRemind(remind: RemindTime, isAdd: Boolean) {
        // strong picks the system alarm, otherwise the calendar; closeRemind makes the same choice
        // from the same flag.
        if (remind.strong) {
            RemindUtils.addRemindToAlarm(this, remind, isAdd, viewModel.composDisposable)
        } else {
            RemindUtils.addRemindToCalendar(this, remind, isAdd, viewModel.composDisposable)
        }
    }

    private fun closeRemind(remind: RemindTime, isDelete: Boolean) {
        if (remind.strong) {
            RemindUtils.closeRemindToAlarm(this, remind, isDelete, viewModel.composDisposable)
        } else {
            RemindUtils.closeRemindToCalendar(this, remind, isDelete, viewModel.composDisposable)
        }
    }

    private fun switchRemind(remind: RemindTime, isOpen: Boolean) {
        dirty = true
        // Switching keeps the reminder: isAdd and isDelete are false here, unlike in addRemind and
        // deleteRemind.
        if (isOpen) openRemind(remind, false) else closeRemind(remind, false)
    }

    private fun deleteRemind(remind: RemindTime) {
        dirty = true
        closeRemind(remind, true)
        // Whether TA is told comes from the reminder's own ta flag, not from the plan's current
        // state; missing day or time fields are sent as empty text.
        if (remind.ta) {
            returnTaList(
                viewModel.getDeleteRemindForTaInfo(
                    remind.dayFrequency ?: "", remind.hourTime ?: "", remind.minuteTime ?: "", remind.strong, plan
                )
            )
        }
    }

    /**
     * The plan here keeps the new list too, so a later add or delete builds on it.
     */
    private fun returnTaList(list: ArrayList<TaRemind>) {
        // A plan with no attributes first gets an empty set, so that taRemind can be stored.
        if (plan.attributes == null) {
            plan.attributes = PlanInfoAttributes()
        }
        plan.attributes!!.taRemind = list
        // Each call replaces the earlier result, so the caller receives only the last list.
        setResult(RESULT_OK, Intent().putExtra(EXTRA_REMIND_TA_LIST, list))
    }
}
