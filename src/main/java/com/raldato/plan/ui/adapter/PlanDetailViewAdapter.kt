/*
 * Presents a single PlanDetailView, built once with the adapter, as the only item of a
 * RecyclerView. Binding does nothing, because the view keeps its own content.
 */
package com.raldato.plan.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.raldato.plan.ui.widget.PlanDetailView

class PlanDetailViewAdapter(context: Context) :
    RecyclerView.Adapter<PlanDetailViewAdapter.PlanDetailViewVH>() {

    val planDetailView = PlanDetailView(context)

    inner class PlanDetailViewVH(view: View) : RecyclerView.ViewHolder(view) {

    }

    override fun getItemCount(): Int {
        return 1
    }

    override fun onBindViewHolder(holder: PlanDetailViewVH, position: Int) {
    }

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): PlanDetailViewVH {
        // Each new holder reuses the same view instance, so the view is first detached from any
        // earlier parent. Adding a view that still has a parent throws IllegalStateException.
        if (planDetailView.parent is ViewGroup) {
            val parent = planDetailView.parent as ViewGroup
            parent.removeView(planDetailView)
        }
        return PlanDetailViewVH(planDetailView)
    }

}
