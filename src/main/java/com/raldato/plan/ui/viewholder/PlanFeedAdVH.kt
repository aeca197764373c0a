/*
 * Holder for a feed ad row. Binding passes the ad, the optional activity and the close callback on
 * to PlanRecordFeedAdView.
 */
package com.raldato.plan.ui.viewholder

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.ad.FeedAdData
import com.raldato.plan.ui.widget.PlanRecordFeedAdView

class PlanFeedAdVH(
    private val view: PlanRecordFeedAdView,
    private val activity: Activity?,
    private val onClose: () -> Unit
) : RecyclerView.ViewHolder(view) {

    fun bindData(ad: FeedAdData) {
        view.bindData(ad, activity, onClose)
    }
}
