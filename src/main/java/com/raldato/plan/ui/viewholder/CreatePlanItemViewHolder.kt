/*
 * Binds a plan-template row by setting the title, an icon looked up in HomeState.assetMap by the
 * plan's asset id, and the mini background drawable that PlanUtils derives from that asset's
 * background.
 */
package com.raldato.plan.ui.viewholder

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.raldato.plan.ImageLoadUtils
import com.raldato.plan.R
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.ui.adapter.CreatePlanAdapter
import com.raldato.plan.utils.PlanUtils

class CreatePlanItemViewHolder(itemView: View) : CreatePlanDataViewHolder(itemView) {

    override fun bindData(data: CreatePlanAdapter.CreatePlanData) {
        super.bindData(data)
        // Other CreatePlanData kinds are ignored here, and no views are reset for them.
        if (data is CreatePlanAdapter.CreatePlanItem) {
            itemView.findViewById<TextView>(R.id.tv_name).text = data.planInfo.title
            // assetId is converted to Int before the lookup; a null id or a missing entry leaves
            // asset null, so loadImage gets a null url and the background lookup gets a null
            // asset.
            val asset = HomeState.assetMap.get(data.planInfo.assetId?.toInt())
            ImageLoadUtils.loadImage(itemView.findViewById(R.id.iv_icon), asset?.url)
            val background = HomeState.get().getAssetBackground(asset)
            val miniBackground = PlanUtils.getMiniDrawable(background?.background)
            itemView.findViewById<FrameLayout>(R.id.plan_layout).background = miniBackground
        }
    }
}
