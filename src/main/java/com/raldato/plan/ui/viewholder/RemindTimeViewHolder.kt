/*
 * Binds one reminder row: it fills in the day, time and plan texts and loads the plan icon through
 * HomeState.assetMap. It then sets the switch, strong-reminder and ta markers from the reminder's
 * flags. Taps on the switch and on delete are passed to the RemindTimeAdapter's
 * onRemindTimeItemListener by adapter position.
 */
package com.raldato.plan.ui.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.raldato.plan.ImageLoadUtils
import com.raldato.plan.R
import com.raldato.plan.data.bean.RemindTime
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.ui.adapter.RemindTimeAdapter

/**
 * 提醒时间
 */
class RemindTimeViewHolder(itemView: View) : BaseViewHolder<RemindTime>(itemView) {

    @SuppressLint("SetTextI18n")
    override fun bindData(remind: RemindTime) {
        itemView.findViewById<TextView>(R.id.tv_day).text = remind.dayFrequency
        // Hour and minute are joined with a colon exactly as stored; no padding is added here.
        itemView.findViewById<TextView>(R.id.tv_time).text = "${remind.hourTime}:${remind.minuteTime}"
        itemView.findViewById<TextView>(R.id.tv_plan).text = remind.planName

        val planAssetMap = HomeState.assetMap
        // If planIcon is null or has no entry in the map, planAsset is null and loadImage receives
        // a null url.
        val planAsset = planAssetMap[remind.planIcon?.toInt()]
        val iv_icon = itemView.findViewById<ImageView>(R.id.iv_icon)
        ImageLoadUtils.loadImage(iv_icon, planAsset?.url)

        // Both branches set the background and both indicator views, so a recycled holder never
        // keeps the state of its previous row.
        if (remind.open) {
            itemView.findViewById<FrameLayout>(R.id.layout_switch).setBackgroundResource(R.drawable.sh_bg_switch_open)
            itemView.findViewById<View>(R.id.v_open).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.v_close).visibility = View.GONE
        } else {
            itemView.findViewById<FrameLayout>(R.id.layout_switch).setBackgroundResource(R.drawable.sh_bg_switch_close)
            itemView.findViewById<View>(R.id.v_open).visibility = View.GONE
            itemView.findViewById<View>(R.id.v_close).visibility = View.VISIBLE
        }

        // Visibility is set in both cases for the same recycling reason.
        if (remind.strong) {
            itemView.findViewById<ImageView>(R.id.iv_strong_remind).visibility = View.VISIBLE
        } else {
            itemView.findViewById<ImageView>(R.id.iv_strong_remind).visibility = View.GONE
        }

        if (remind.ta) {
            itemView.findViewById<ImageView>(R.id.iv_ta_remind).visibility = View.VISIBLE
        } else {
            itemView.findViewById<ImageView>(R.id.iv_ta_remind).visibility = View.GONE
        }

        // The listener is replaced on each bind and captures this row's remind. It only asks the
        // listener for the opposite of the current open flag and leaves the view unchanged.
        itemView.findViewById<FrameLayout>(R.id.layout_switch).setOnClickListener {
            val position = adapterPosition
            // adapterPosition is negative while the holder is not bound to a valid position, so
            // stale taps are ignored.
            if (position >= 0) {
                (adapter as RemindTimeAdapter).onRemindTimeItemListener?.let {
                    it.switch_(position, !remind.open)
                }
            }
        }

        itemView.findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            val position = adapterPosition
            if (position >= 0) {
                (adapter as RemindTimeAdapter).onRemindTimeItemListener?.let {
                    it.delete(position)
                }
            }
        }
    }
}
