/*
 * A footer below a plan's record list: one inflated text line whose message switches between an
 * empty-list tip and a no-more-records tip, and whose height the caller can set.
 */
package com.raldato.plan.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.raldato.plan.R
import kotlinx.android.synthetic.main.widget_plan_record_foot_layout.view.*

class PlanRecordFooterView : RelativeLayout {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.widget_plan_record_foot_layout, this, true)

    }

    fun setEmpty() {
        tv_tip_content.text = context.getString(R.string.plan_records_empty)
    }

    fun setHeight(height: Int) {
        // Writes into the inflated text's existing layout params, so the new height applies when
        // the view is next laid out.
        tv_tip_content.layoutParams.height = height
    }

    fun setNoMore() {
        tv_tip_content.text = context.getString(R.string.no_more)
    }
}
