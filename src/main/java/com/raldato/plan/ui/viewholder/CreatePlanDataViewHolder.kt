/*
 * Common holder type for rows bound to CreatePlanAdapter.CreatePlanData; it adds nothing itself.
 */
package com.raldato.plan.ui.viewholder

import android.view.View
import com.raldato.plan.ui.adapter.CreatePlanAdapter

open class CreatePlanDataViewHolder(itemView: View) : BaseViewHolder<CreatePlanAdapter.CreatePlanData>(itemView) {


}
