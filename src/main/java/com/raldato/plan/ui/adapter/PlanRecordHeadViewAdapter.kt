/*
 * Serves a single header row backed by one PlanRecordHeadView that the adapter creates once and
 * exposes so callers can configure it. Every holder it creates wraps that same view. Binding does
 * nothing.
 */
package com.raldato.plan.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.ui.widget.PlanRecordHeadView

class PlanRecordHeadViewAdapter(context: Context) : RecyclerView.Adapter<PlanRecordHeadViewAdapter.PlanRecordHeadViewVH>() {

    val planRecordHeadView = PlanRecordHeadView(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanRecordHeadViewVH {
        // The shared view is removed from its previous parent first, because adding a view that
        // still has a parent throws.
        if (planRecordHeadView.parent is ViewGroup) {
            (planRecordHeadView.parent as ViewGroup).removeView(planRecordHeadView)
        }
        return PlanRecordHeadViewVH(planRecordHeadView)
    }

    override fun onBindViewHolder(holder: PlanRecordHeadViewVH, position: Int) {
    }

    override fun getItemCount(): Int {
        // Always exactly one row.
        return 1
    }

    inner class PlanRecordHeadViewVH(planRecordHeadView: View) : RecyclerView.ViewHolder(planRecordHeadView)

}
