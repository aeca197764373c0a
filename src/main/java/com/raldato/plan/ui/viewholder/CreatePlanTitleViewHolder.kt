/*
 * Binds a section header row by writing the CreatePlanTitle's text into tv_title.
 */
package com.raldato.plan.ui.viewholder

import android.view.View
import android.widget.TextView
import com.raldato.plan.R
import com.raldato.plan.ui.adapter.CreatePlanAdapter

class CreatePlanTitleViewHolder(itemView: View) : CreatePlanDataViewHolder(itemView) {

    override fun bindData(data: CreatePlanAdapter.CreatePlanData) {
        super.bindData(data)
        // The unchecked cast throws ClassCastException if any other CreatePlanData is bound to
        // this holder.
        itemView.findViewById<TextView>(R.id.tv_title).text = (data as CreatePlanAdapter.CreatePlanTitle).title
    }
}
