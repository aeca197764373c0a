/*
 * Confirmation screen shown after a plan is created, opened for a result by start. Done returns
 * RESULT_OK to the caller and closes the screen. Invite shares the plan through ShareUtils and
 * passes the view model's composDisposable. For supervise-type plans whose superviseFlag is 1, the
 * invite button gets a different label.
 */
package com.raldato.plan.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.raldato.plan.R
import com.raldato.plan.REQUEST_CODE_CREATE_SUCCESS
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.ui.common.CommonVmActivity
import com.raldato.plan.utils.PlanUtils
import com.raldato.plan.utils.ShareUtils
import com.raldato.plan.vm.CommonVM

class PlanCreateSuccessActivity : CommonVmActivity<CommonVM>() {

    /**
     * Falls back to an empty PlanInfo, so planInfo is never null in the click handlers and the
     * type check.
     */
    private val planInfo by lazy {
        (intent.getSerializableExtra("extra_plan") as? PlanInfo) ?: PlanInfo()
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_plan_create_success
    }

    override fun getViewModel(): Class<CommonVM> {
        return CommonVM::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv_done).setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
        findViewById<TextView>(R.id.tv_invite).setOnClickListener {
            ShareUtils.invitePlan(this, planInfo, viewModel.composDisposable)
        }

        if (planInfo.type == PlanUtils.TYPE_SUPERVISE && planInfo.attributes?.superviseFlag == 1) {
            findViewById<TextView>(R.id.tv_invite).text = "邀请好友监督"
        }
    }

    companion object {

        fun start(activity: Activity, planInfo: PlanInfo) {
            val intent = Intent(activity, PlanCreateSuccessActivity::class.java)
            intent.putExtra("extra_plan", planInfo)
            // The caller receives the outcome under REQUEST_CODE_CREATE_SUCCESS.
            activity.startActivityForResult(intent, REQUEST_CODE_CREATE_SUCCESS)
        }
    }
}
