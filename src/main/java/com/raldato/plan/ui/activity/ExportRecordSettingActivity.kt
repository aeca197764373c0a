/*
 * Lets the user choose a date range and export the records of one group, then hands back a link to
 * the export. onCreate fills in a default range of one week ending today, shows it on the two date
 * rows, wires the click handlers and then subscribes to the export result. mStartDate and mEndDate
 * are shared state: the picker callbacks write them and the confirm click reads them. The result
 * LiveData either copies a host-prefixed URL to the clipboard and shows a dialog, or shows a toast
 * with the error.
 */
package com.raldato.plan.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.raldato.plan.R
import com.raldato.plan.data.Repository
import com.raldato.plan.ui.common.CommonActivity
import com.raldato.plan.ui.dialog.DefaultAlertDialog
import com.raldato.plan.utils.ClipboardUtils
import com.raldato.plan.vm.GroupOrgVM
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.util.DateUtils
import com.effective.android.base.view.dialog.PickDateDialog
import kotlinx.android.synthetic.main.activity_export_setting_layout.*

import java.util.Calendar

class ExportRecordSettingActivity : CommonActivity() {

    /**
     * Read lazily from the "extra_group_id" extra that start() puts in the intent. It may be null
     * and is passed to exportRecord unchanged.
     */
    private val groupId: String? by lazy {
        intent.getStringExtra("extra_group_id")
    }
    /**
     * Both dates are "yyyy-MM-dd" strings. They also serve as the initial selection when the
     * picker opens, so the picker starts from the value the user last saw.
     */
    private var mStartDate: String = ""
    private var mEndDate: String = ""

    /**
     * Assigned in initViewModel. Because calls on it are null-safe, a confirm click before that
     * assignment does nothing.
     */
    private var groupOrgVM: GroupOrgVM? = null

    override fun getLayoutRes(): Int {
        return R.layout.activity_export_setting_layout
    }

    fun initListener() {
        item_export_start_date.setOnClickListener {
            val limit = PickDateDialog.Companion.Limit()
            limit.setBefore()
            PickDateDialog.show(
                supportFragmentManager,
                mStartDate,
                limit,
                object : PickDateDialog.OnSelectedListener {
                    // Updates both the visible row and the stored value, so the confirm click
                    // sends exactly what the screen shows.
                    override fun onSelected(select: String) {
                        item_export_start_date.setDesc(select)
                        mStartDate = select
                    }
                })
        }
        item_export_end_date.setOnClickListener {
            val limit = PickDateDialog.Companion.Limit()
            limit.setBefore()
            PickDateDialog.show(
                supportFragmentManager,
                mEndDate,
                limit,
                object : PickDateDialog.OnSelectedListener {
                    override fun onSelected(select: String) {
                        item_export_end_date.setDesc(select)
                        mEndDate = select
                    }
                })
        }
        layout_confirm.setOnClickListener {
            // Sends the current strings as they are. The outcome arrives later through
            // exportRecordLd, which is observed in initViewModel.
            groupOrgVM?.exportRecord(groupId, mStartDate, mEndDate)
        }
    }

    fun initViewModel() {
        groupOrgVM = getShareViewModel(GroupOrgVM::class.java)
        groupOrgVM?.exportRecordLd?.observe(this, {
            // The pair's second value is the success flag. On success, first is a path that is
            // appended to the API host. On failure, first is an error message, and a fixed
            // fallback text is used when it is null.
            if (it.second) {
                val url = it.first
                val exportUrl = Repository.get().getApiHost() + url
                ClipboardUtils.clipboardCopyText(this, exportUrl)
                val successText = getString(R.string.export_record_success)
                val contentText = getString(R.string.export_record_content)
                val dialog = DefaultAlertDialog(this, successText, contentText, "")
                dialog.show()
                // Only the right button of the dialog closes the screen. Dismissing the dialog in
                // any other way leaves the user on this page.
                dialog.setRightClickListener {
                    finish()
                }
            } else {
                ToastUtils.show(this, it.first ?: "导出失败")
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title_bar.setLeftIconClickListener {
            finish()
        }
        // The calendar starts at the current time and first gives the end date. Moving it back one
        // week then gives the start date: if today is the 10th of a month, the range runs from the
        // 3rd to the 10th.
        val endCalendar = Calendar.getInstance()
        val endDate = endCalendar.time
        mEndDate = DateUtils.formatDate(endDate, "yyyy-MM-dd")

        // default range: the last week up to today
        endCalendar.add(Calendar.WEEK_OF_YEAR, -1)
        val startDate = endCalendar.time
        mStartDate = DateUtils.formatDate(startDate, "yyyy-MM-dd")

        item_export_start_date.setDesc(mStartDate)
        item_export_end_date.setDesc(mEndDate)

        // This runs after the defaults are set, so the pickers open on the default range.
        initListener()
        initViewModel()

    }

    companion object {
        fun start(context: Context, gid: String?) {
            val intent = Intent(context, ExportRecordSettingActivity::class.java)
            intent.putExtra("extra_group_id", gid)
            context.startActivity(intent)
        }
    }
}
