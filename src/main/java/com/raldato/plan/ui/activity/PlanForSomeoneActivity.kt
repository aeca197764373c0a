/*
 * Shows one plan passed in by intent: its title, its picture, the signed-in user's avatar and
 * nickname, and its details, plus toolbar, more-options and share actions. The plan is read lazily
 * from the intent and shared by every handler. onCreate stops early when the plan is missing, so
 * later code uses it with non-null assertions. PlanDetailVM deletes, reports, loads reminders and
 * uploads reminders, and its LiveData results update the reminder time or close the screen.
 * Results from the edit and reminder screens come back through onActivityResult.
 */
package com.raldato.plan.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.raldato.plan.ImageLoadUtils
import com.raldato.plan.R
import com.raldato.plan.REQUEST_CODE_EDIT
import com.raldato.plan.REQUEST_CODE_REMIND
import com.raldato.plan.Sdks
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.PlanInfoAttributes
import com.raldato.plan.data.bean.TaRemind
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.ui.common.CommonVmActivity
import com.raldato.plan.ui.dialog.DefaultAlertDialog
import com.raldato.plan.ui.dialog.PlanMoreSheetDialog
import com.raldato.plan.ui.widget.PlanDetailView
import com.raldato.plan.utils.ShareUtils
import com.raldato.plan.vm.PlanDetailVM
import com.effective.android.base.ContextProvider
import com.effective.android.base.toast.ToastUtils
import com.effective.android.base.view.roundimage.RoundedImageView

class PlanForSomeoneActivity : CommonVmActivity<PlanDetailVM>() {

    companion object {
        /**
         * Does nothing when either argument is null, so callers can pass values that might be null
         * without checking them first.
         */
        fun start(context: Context?, info: PlanInfo?) {
            if (context != null && info != null) {
                val intent = Intent(context, PlanForSomeoneActivity::class.java)
                intent.putExtra("extra_plan", info)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Read once on first access; a missing extra, or one that is not a PlanInfo, yields null.
     */
    private val plan by lazy {
        intent.getSerializableExtra("extra_plan") as? PlanInfo
    }

    private fun showDeleteDialog() {
        val dialog = DefaultAlertDialog(
            this,
            ContextProvider.getGlobalApplication().getString(R.string.are_you_sure_to_delete_this_plan_)
        )
        // Deletion runs only when the right button is pressed; its outcome arrives through
        // deletePlanLd, which onCreate observes.
        dialog.setRightClickListener {
            viewModel.deletePlan(plan!!)
        }
        dialog.show()
    }

    override fun getLayoutRes() = R.layout.activity_plan_for_someone

    override fun getViewModel() = PlanDetailVM::class.java

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_EDIT && resultCode == Activity.RESULT_OK) {
            // Redraw the plan details
            findViewById<PlanDetailView>(R.id.detail_view).setPlan(plan, null)
        } else if (requestCode == REQUEST_CODE_REMIND && resultCode == Activity.RESULT_OK) {
            // Store the returned reminder list on the plan and upload it
            val remindList = data?.getSerializableExtra("extra_remind_ta_list") as ArrayList<TaRemind>
            plan?.let {
                // Attributes are created when absent so that taRemind can be assigned below.
                if (plan!!.attributes == null) {
                    plan!!.attributes = PlanInfoAttributes()
                }
                // An empty returned list keeps any existing taRemind, but the plan is still
                // uploaded.
                if (remindList.isNotEmpty()) {
                    plan!!.attributes!!.taRemind = remindList
                }
                viewModel.editPlanRemindUpload(plan!!)
            }
        }
    }

    private fun showPlanOption() {
        val p = plan ?: return
        // The callbacks are passed in the order delete, a second action that does nothing, and
        // report.
        PlanMoreSheetDialog.show(
            supportFragmentManager,
            p,
            {
                showDeleteDialog()
            },
            {
            },
            {
                viewModel.reportPlan(p)
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This check must come before every plan!! below; finishing and returning keeps the rest
        // of onCreate from running.
        if (plan == null) {
            ToastUtils.show(this, ContextProvider.getGlobalApplication().getString(R.string.missing_plan_information))
            finish()
            return
        }
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.iv_more).setOnClickListener {
            showPlanOption()
        }

        findViewById<TextView>(R.id.tv_title).text = plan!!.title
        // assetId is converted to Int to look up HomeState.assetMap; a null assetId or a missing
        // entry gives a null url to loadImage.
        val url = HomeState.assetMap[plan!!.assetId?.toInt()]?.url
        ImageLoadUtils.loadImage(findViewById<ImageView>(R.id.iv_plan), url)
        ImageLoadUtils.loadImage(
            findViewById<RoundedImageView>(R.id.iv_me),
            Sdks.account.userInfo?.img
        )
        findViewById<PlanDetailView>(R.id.detail_view).setPlan(plan, null)

        // Written after setPlan, so this nickname replaces any creator text that setPlan may have
        // set.
        findViewById<PlanDetailView>(R.id.detail_view).findViewById<TextView>(R.id.tv_creator)
            .text = String.format(
            ContextProvider.getGlobalApplication().getString(R.string.created_by__s),
            Sdks.account.userInfo?.nickname
        )
        findViewById<FrameLayout>(R.id.tv_share).setOnClickListener {
            ShareUtils.invitePlan(this, plan, viewModel.composDisposable)
        }
        // Reminders load only for plans that have an id; the count arrives through remindCountLd.
        if (plan!!.planId != null) {
            viewModel.loadRemind(plan!!.planId!!)
        }

        viewModel.remindCountLd().observe(this) {
            // A count of zero or less leaves the detail view's reminder time unchanged.
            if (it > 0) {
                findViewById<PlanDetailView>(R.id.detail_view).setRemindTime(it)
            }
        }
        // A true result closes the screen; false keeps it open and shows a failure toast.
        viewModel.deletePlanLd().observe(this) { succ ->
            if (succ) {
                finish()
            } else {
                ToastUtils.show(this, ContextProvider.getGlobalApplication().getString(R.string.delete_fail))
            }
        }
    }
}
