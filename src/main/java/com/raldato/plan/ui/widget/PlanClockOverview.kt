/*
 * A compound view that inflates its own layout into itself and lists `Record` items in a vertical
 * `RecyclerView`. Each of the three constructors calls `initView`, which wires in the lazily
 * created `PlanRecordAdapter`. `setRecords` hands new data to that same adapter and redraws the
 * list.
 */
package com.raldato.plan.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.raldato.plan.R
import com.raldato.plan.data.bean.Record
import com.raldato.plan.ui.adapter.PlanRecordAdapter

class PlanClockOverview : RelativeLayout {
    val adapter: PlanRecordAdapter by lazy {
        PlanRecordAdapter(context)
    }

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
        LayoutInflater.from(context)
            .inflate(R.layout.widget_plan_clock_overview_layout, this, true)
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            // The qualified reference selects this view's adapter property, since a bare `adapter`
            // inside `apply` would mean the `RecyclerView`'s own property.
            adapter = this@PlanClockOverview.adapter
            // Nested scrolling is turned off so the list does not take part in a scrolling
            // parent's nested-scroll handling.
            isNestedScrollingEnabled = false
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setRecords(records: List<Record>?) {
        adapter.update(records)
        // A full refresh is used instead of item-level notifications, so every call rebinds all
        // visible rows.
        adapter.notifyDataSetChanged()
    }
}
