/*
 * Shows one PlanPartnerView, built once per adapter, as the only item of a RecyclerView. Binding
 * is empty because the view manages its own content.
 */
package com.raldato.plan.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.raldato.plan.ui.widget.PlanPartnerView

class PlanPartnerViewAdapter(context: Context) :
    RecyclerView.Adapter<PlanPartnerViewAdapter.PlanPartnerViewVH>() {

    val planPartnerView = PlanPartnerView(context)

    inner class PlanPartnerViewVH(view: View) : RecyclerView.ViewHolder(view) {

    }

    override fun getItemCount(): Int {
        return 1
    }

    override fun onBindViewHolder(holder: PlanPartnerViewVH, position: Int) {
    }

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): PlanPartnerViewVH {
        // Every holder wraps the same view, so it is removed from whichever group still holds it,
        // since a view can have only one parent.
        if (planPartnerView.parent is ViewGroup) {
            (planPartnerView.parent as ViewGroup).removeView(planPartnerView)
        }
        return PlanPartnerViewVH(planPartnerView)
    }

}
