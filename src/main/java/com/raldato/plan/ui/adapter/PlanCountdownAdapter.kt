/*
 * Shows one shared PlanCountdownView as a single-row RecyclerView adapter. The row count follows
 * the view's visibility, so callers change it through getPlanCountdownView. onBindViewHolder does
 * nothing because the view keeps its own state.
 */
package com.raldato.plan.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.raldato.plan.ui.widget.PlanCountdownView

class PlanCountdownAdapter(context: Context) : RecyclerView.Adapter<PlanCountdownAdapter.PlanCountdownViewVH>() {

    private val planCountdownView = PlanCountdownView(context)


    inner class PlanCountdownViewVH(view:View):RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int {
        // After the visibility changes, the adapter has to be notified before RecyclerView sees
        // the new count.
        return if(planCountdownView.visibility==View.VISIBLE) 1 else 0
    }

    override fun onBindViewHolder(holder: PlanCountdownViewVH, position: Int) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanCountdownViewVH {
        return PlanCountdownViewVH(planCountdownView)
    }

    fun getPlanCountdownView():PlanCountdownView{
        return planCountdownView
    }


}
