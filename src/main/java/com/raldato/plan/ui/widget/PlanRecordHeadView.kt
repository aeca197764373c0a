/*
 * A header bar inflates its own layout and lets the caller point its records button at a screen
 * chosen by plan type. Any constructor fills in the child views before setOnClick looks them up
 * and sets each button's label and click target.
 */
package com.raldato.plan.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.ui.activity.MyPlanRecordsActivity
import com.raldato.plan.ui.activity.PlanGroupMemberActivity
import com.raldato.plan.ui.activity.PlanRecordsActivity
import com.raldato.plan.utils.PlanUtils
import com.effective.android.base.ContextProvider

class PlanRecordHeadView : RelativeLayout {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    private fun initView() {
        // Attaching with true adds the layout's views as children of this view, so findViewById in
        // setOnClick finds them here.
        LayoutInflater.from(context).inflate(R.layout.widget_plan_record_head_layout, this, true)

    }

    /**
     * Calling it again replaces text and listener, but a hidden button stays hidden because
     * nothing sets it back to visible.
     */
    fun setOnClick(plan: PlanInfo, clientStatus: Boolean) {
        // Hiding changes only visibility; the branches below still set text and listener on the
        // hidden view.
        if (clientStatus) {
            findViewById<TextView>(R.id.tv_all_records).visibility = View.GONE
        }
        // Type 3 opens the score ranking, type 5 the user's own records, others all records
        if (plan.type == PlanUtils.TYPE_COMPANY) {
            findViewById<TextView>(R.id.tv_all_records).text =
                ContextProvider.globalApplication.getString(R.string.score_ranking)
            findViewById<TextView>(R.id.tv_all_records).setOnClickListener {
                PlanGroupMemberActivity.start(context, plan.groupOrgId, plan)
            }
        } else if (plan.type == PlanUtils.TYPE_PLAZA) {
            findViewById<TextView>(R.id.tv_all_records).text =
                ContextProvider.globalApplication.getString(R.string.publish_my_record)
            findViewById<TextView>(R.id.tv_all_records).setOnClickListener {
                MyPlanRecordsActivity.start(context, plan)
            }
            // Only this branch renames the header title.
            findViewById<TextView>(R.id.tv_plan_title).text =
                ContextProvider.globalApplication.getString(R.string.all_publish_plan)
        } else {
            // The button keeps the text its layout gives it.
            findViewById<TextView>(R.id.tv_all_records).setOnClickListener {
                PlanRecordsActivity.start(context, plan)
            }
        }
    }


}
