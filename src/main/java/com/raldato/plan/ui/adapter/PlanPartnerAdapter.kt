/*
 * An adapter for plan partner rows that inflates item_plan_partner and hands each new PartnerVH
 * the adapter's planId and clockUidSet.
 */
package com.raldato.plan.ui.adapter

import android.view.View
import android.view.ViewGroup

import com.raldato.plan.R

import kotlin.reflect.KClass

class PlanPartnerAdapter : BaseAdapter<PartnerVH, PartnerData>() {
    var itemClick: ((view: View, data: PartnerData) -> Unit)? = null
    var planId: String? = null
    val clockUidSet = mutableSetOf<String>()
    override fun createViewHolder(viewType: Int): KClass<PartnerVH> =
        PartnerVH::class

    override fun getViewHolderLayoutRes(viewType: Int): Int {
        return R.layout.item_plan_partner
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PartnerVH {
        return super.onCreateViewHolder(parent, viewType).apply {
            // This assigns the set's reference rather than a copy, so uids added to the adapter's
            // set later are seen by every holder. planId, by contrast, is a snapshot taken at
            // creation.
            clockUidSet = this@PlanPartnerAdapter.clockUidSet
            planId = this@PlanPartnerAdapter.planId
        }
    }


}
