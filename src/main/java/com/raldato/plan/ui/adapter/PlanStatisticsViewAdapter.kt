/*
 * Hosts a single PlanStatisticsView as the only item of a list. The view is created once with the
 * adapter and shared by every holder. Binding does nothing, so callers set the content through the
 * planStatisticsView field.
 */
package com.raldato.plan.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.raldato.plan.ui.widget.PlanStatisticsView

class PlanStatisticsViewAdapter(val context: Context) : RecyclerView.Adapter<PlanStatisticsViewAdapter.PlanStatisticViewHolder>() {
    val planStatisticsView = PlanStatisticsView(context)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanStatisticViewHolder {
        // A view can have only one parent, and adding one that is still attached throws. When a
        // holder is created again, the shared view is detached from its old parent first.
        if (planStatisticsView.parent is ViewGroup) {
            (planStatisticsView.parent as ViewGroup).removeView(planStatisticsView)
        }
        return PlanStatisticViewHolder(planStatisticsView)
    }

    override fun onBindViewHolder(holder: PlanStatisticViewHolder, position: Int) {
    }
    override fun getItemCount(): Int {
        return 1
    }

    inner class PlanStatisticViewHolder(view: View) : RecyclerView.ViewHolder(view) {}
}
