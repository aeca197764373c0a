/*
 * Uses the same single-item pattern with a PlanSuperviseView. One instance is created per adapter
 * and is the only row. onBindViewHolder is empty, so callers drive the view's content through
 * planSuperviseView.
 */
package com.raldato.plan.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.raldato.plan.ui.widget.PlanSuperviseView

class PlanSuperviseViewAdapter(context: Context) : RecyclerView.Adapter<PlanSuperviseViewAdapter.PlanSuperviseViewVH>() {
    val planSuperviseView = PlanSuperviseView(context)
    /**
     * The safe cast yields null when the view has no parent, so it is removed only when it is
     * still attached elsewhere.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanSuperviseViewVH {
        (planSuperviseView.parent as? ViewGroup)?.removeView(planSuperviseView)
        return PlanSuperviseViewVH(planSuperviseView)
    }

    override fun onBindViewHolder(holder: PlanSuperviseViewVH, position: Int) {
    }
    override fun getItemCount(): Int {
        return 1
    }

    inner class PlanSuperviseViewVH(view: View) : RecyclerView.ViewHolder(view) {}
}
