/*
 * Draws one team row: the header shows the group's title and icon, and a nested three-column grid
 * holds one tile per group plan plus two fixed tiles at the end. The nested PlanGroupAdapter does
 * not act on clicks or drags itself. Its callbacks are forwarded to listeners on the enclosing
 * PlanOrganizationAdapter, looked up at event time through the holder's adapter. The tile kind is
 * an Int taken from the companion constants and carried in PlanGroupWrapData.
 */
package com.raldato.plan.ui.viewholder

import android.annotation.SuppressLint
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.ImageLoadUtils
import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanAndExt
import com.raldato.plan.data.bean.team.GroupInfo
import com.raldato.plan.data.bean.team.PlanOrganizationItem
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.ui.adapter.BaseAdapter
import com.raldato.plan.ui.adapter.PlanOrganizationAdapter
import com.raldato.plan.ui.item.ItemTouchHelperCallback
import com.raldato.plan.utils.PlanUtils
import com.effective.android.base.ContextProvider
import com.effective.android.base.util.DateUtils
import kotlin.reflect.KClass

/**
 * One team: its header (tap: team settings) and a grid of its plans followed by the "new plan" and
 * "team records" tiles. Plan tiles can be dragged to reorder.
 */
class PlanOrganizationViewHolder(itemView: View) : BaseViewHolder<PlanOrganizationItem>(itemView) {

    /**
     * A tile of the grid: ITEM_PLAN with planInfo, ITEM_NEW_PLAN or ITEM_GROUP_RECORDS with groupInfo.
     */
    class PlanGroupWrapData(
        var itemType: Int,
        var groupInfo: GroupInfo? = null,
        var planInfo: PlanAndExt? = null
    )

    /**
     * One grid adapter per holder, kept across binds; each bind replaces its whole list.
     */
    private val itemAdapter = PlanGroupAdapter()

    /**
     * Resolved on each event. It is null while this holder is not attached to a
     * PlanOrganizationAdapter, and clicks and drags are then dropped.
     */
    private val orgAdapter: PlanOrganizationAdapter? get() = adapter as? PlanOrganizationAdapter

    init {
        val recyclerView = itemView.findViewById<RecyclerView>(R.id.recycler_view)
        // Three tiles per row, so a team with four plans plus the two action tiles fills two rows.
        recyclerView.layoutManager = GridLayoutManager(itemView.context, 3)
        recyclerView.adapter = itemAdapter
        itemAdapter.clickListener = object : BaseAdapter.OnItemClickListener<PlanGroupWrapData> {
            override fun click(position: Int, data: PlanGroupWrapData) {
                // The position here is the tile's index inside this team's grid, not the team's
                // index in the outer list.
                orgAdapter?.innerClickListener?.click(position, data)
            }
        }
        ItemTouchHelper(ItemTouchHelperCallback(itemAdapter, object : ItemTouchHelperCallback.OnDragMoveListener<PlanGroupWrapData> {
            override fun drag(data: PlanGroupWrapData) {
                // Only plan tiles have planInfo, so dragging a "new plan" or "team records" tile
                // reports nothing.
                data.planInfo?.let { orgAdapter?.innerDragListener?.drag(it) }
            }
        }, true, true)).attachToRecyclerView(recyclerView)
        itemView.findViewById<View>(R.id.layout_group).setOnClickListener {
            // adapterPosition is -1 while the holder has no position, for example during a layout
            // change. getOrNull then returns null and the tap is ignored.
            val position = adapterPosition
            val item = orgAdapter?.dataList?.getOrNull(position) ?: return@setOnClickListener
            orgAdapter?.teamClickListener?.click(position, item.groupInfo)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun bindData(data: PlanOrganizationItem) {
        super.bindData(data)
        val group = data.groupInfo
        itemView.findViewById<TextView>(R.id.tv_group_name).text = group.title
        ImageLoadUtils.circle(itemView.findViewById(R.id.iv_group_icon), group.icon, R.drawable.ic_default_avatar_group)
        // Tile order is fixed: plans first, then "new plan", then "team records". Two plans give
        // four tiles; no plans give just the two action tiles.
        val tiles = mutableListOf<PlanGroupWrapData>()
        data.groupPlans?.forEach { tiles.add(PlanGroupWrapData(ITEM_PLAN, group, it)) }
        tiles.add(PlanGroupWrapData(ITEM_NEW_PLAN, group))
        tiles.add(PlanGroupWrapData(ITEM_GROUP_RECORDS, group))
        itemAdapter.dataList = tiles
        // The whole tile list is new on every bind, so the grid is refreshed in full rather than
        // by item.
        itemAdapter.notifyDataSetChanged()
    }

    class PlanGroupAdapter : BaseAdapter<PlanGroupItemViewHolder, PlanGroupWrapData>() {
        override fun getViewHolderLayoutRes(viewType: Int): Int = R.layout.item_plan_today_item

        override fun createViewHolder(viewType: Int): KClass<out PlanGroupItemViewHolder> = PlanGroupItemViewHolder::class
    }

    /**
     * A plan tile shows icon, name and days, struck through once clocked in today; the two action
     * tiles show an icon and a label.
     */
    class PlanGroupItemViewHolder(itemView: View) : BaseViewHolder<PlanGroupWrapData>(itemView) {

        override fun bindData(data: PlanGroupWrapData) {
            super.bindData(data)
            val icon = itemView.findViewById<ImageView>(R.id.iv_icon)
            val name = itemView.findViewById<TextView>(R.id.tv_name)
            val day = itemView.findViewById<TextView>(R.id.tv_day)
            val plan = data.planInfo
            // Holders are recycled between plan tiles and action tiles, so views that either kind
            // may change are reset before each bind.
            itemView.findViewById<View>(R.id.plan_layout_inner).visibility = View.GONE
            itemView.findViewById<View>(R.id.iv_tag).visibility = View.GONE
            itemView.findViewById<View>(R.id.fl_count_down).visibility = View.GONE
            icon.clearColorFilter()
            if (data.itemType != ITEM_PLAN || plan == null) {
                val app = ContextProvider.getGlobalApplication()
                itemView.findViewById<View>(R.id.plan_layout).background = PlanUtils.getMiniDrawable("#FFF5F5F5")
                icon.setImageResource(if (data.itemType == ITEM_NEW_PLAN) R.drawable.ic_add_partner else R.drawable.ic_more_item_company)
                // Clears any strike-through left on this view by an earlier plan tile that was
                // clocked in.
                name.paint.flags = name.paint.flags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                name.setTextColor(-0x1000000)
                name.text = app.getString(if (data.itemType == ITEM_NEW_PLAN) R.string.new_plan else R.string.team_records)
                day.text = ""
                itemView.findViewById<View>(R.id.tv_new_tip).visibility = View.GONE
                return
            }
            // A null or non-numeric assetId gives a null key, so the tile then gets no asset icon
            // or colour scheme from the map.
            val asset = HomeState.getAssetMap()[plan.assetId?.toIntOrNull()]
            val scheme = HomeState.get().getAssetBackground(asset)
            itemView.findViewById<View>(R.id.plan_layout).background = PlanUtils.getMiniDrawable(scheme?.background)
            ImageLoadUtils.loadImage(icon, asset?.url)
            name.text = plan.title
            val statistics = HomeState.get().statisticsMapLd().value?.get(plan.planId)
            // Counts as done only when statistics exist for the plan and its last clock-in time is
            // today. The name is then struck through and drawn in the muted colour.
            val checkedToday = statistics != null && DateUtils.isToday(statistics.lastClockInTime)
            name.paint.flags = if (checkedToday) name.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG else name.paint.flags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            name.setTextColor(if (checkedToday) -0x666667 else -0x1000000)
            // A plan with no statistics entry shows 0 days.
            day.text = ContextProvider.getGlobalApplication().getString(R.string.persist_for_d_days, statistics?.checkInNum ?: 0)
            itemView.findViewById<View>(R.id.tv_new_tip).visibility = if (plan.hasNewTip) View.VISIBLE else View.GONE
        }
    }

    companion object {
        const val ITEM_PLAN = 0
        const val ITEM_NEW_PLAN = 1
        const val ITEM_GROUP_RECORDS = 2
    }
}
