/*
 * Serves a single footer row backed by one PlanRecordFooterView that the adapter creates once and
 * exposes so callers can configure it. Each new holder reuses that same view instead of inflating
 * another. Nothing is bound per position.
 */
package com.raldato.plan.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.ui.widget.PlanRecordFooterView

class PlanRecordFooterViewAdapter(context: Context) : RecyclerView.Adapter<PlanRecordFooterViewAdapter.PlanRecordFooterViewVH>() {

    val planRecordFooterView = PlanRecordFooterView(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanRecordFooterViewVH {
        // A View can have only one parent. The view is detached from any earlier parent so
        // wrapping it in a new holder does not fail when the RecyclerView adds it.
        if (planRecordFooterView.parent is ViewGroup) {
            (planRecordFooterView.parent as ViewGroup).removeView(planRecordFooterView)
        }
        return PlanRecordFooterViewVH(planRecordFooterView)
    }

    override fun onBindViewHolder(holder: PlanRecordFooterViewVH, position: Int) {
    }

    override fun getItemCount(): Int {
        // Always exactly one row.
        return 1
    }

    inner class PlanRecordFooterViewVH(planRecordFooterView: View) : RecyclerView.ViewHolder(planRecordFooterView)

}
