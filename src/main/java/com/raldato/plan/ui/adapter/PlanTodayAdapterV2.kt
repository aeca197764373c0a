/*
 * Feeds a RecyclerView from one flat list in which category headers, plan rows, intro rows and a
 * trailing placeholder each report a type that picks their layout and holder. Expanded state is
 * kept per category id, and a category with no entry counts as expanded. PlanTodayTouchCallback
 * reorders the public data list in place and asks getTargetState whether a drop lands in an
 * expanded category.
 */
package com.raldato.plan.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanAndExt
import com.raldato.plan.data.bean.PlanCategory

class PlanTodayAdapterV2(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater: LayoutInflater by lazy { LayoutInflater.from(context) }

    val data = mutableListOf<IDataItem>()

    /**
     * Maps category id to an expanded flag, and isCategoryExpand reads a missing id as expanded.
     */
    private val categoryStateMap = mutableMapOf<Int, Boolean>()

    @JvmField
    var onPlanClickListener: ((PlanAndExt, position: Int) -> Unit)? = null
    fun setOnPlanClickListener(v: ((PlanAndExt, position: Int) -> Unit)?) { onPlanClickListener = v }

    override fun getItemCount(): Int = data.size

    override fun getItemViewType(position: Int): Int = data[position].type().value

    /**
     * When moving down, the drop takes the category of the row now at to; when moving up, it takes
     * the row just above, so moving from 5 to 2 checks data[1]. If no row is there, as when moving
     * up to 0, the result is (false, 0), which onMove treats as a refused drop.
     */
    fun getTargetState(from: Int, to: Int): Pair<Boolean, Int> {
        val dataTo = if (from < to) data.getOrNull(to) else data.getOrNull(to - 1)
        dataTo ?: return Pair(false, 0)
        val categoryId = dataTo.categoryId()
        val isCategoryExpand = isCategoryExpand(categoryId)
        return isCategoryExpand to categoryId
    }

    fun isCategoryExpand(categoryId: Int): Boolean = categoryStateMap[categoryId] ?: true

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        when (item.type()) {
            // Holders are cast with as?, so a mismatched holder is skipped, but items are cast
            // hard, so type() must match the item's class.
            ItemType.Plan -> (holder as? PlanItemVH)?.bindData(
                (item as PlanItem).planAndExt, position
            )

            ItemType.Category -> (holder as? PlanCategoryVH)?.bindData(item as CategoryItem, position)

            ItemType.FunIntroduction -> (holder as? FunIntroductionVH)?.bindData(
                item as FunIntroductionItem,
                position
            )

            else -> {}
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ItemType.Plan.value -> {
                val view =
                    inflater.inflate(R.layout.item_plan_today_item, parent, false)
                PlanItemVH(this, view)
            }

            ItemType.Category.value -> {
                val view =
                    inflater.inflate(R.layout.item_plan_today_category_layout, parent, false)
                PlanCategoryVH(this, view)
            }

            // Intro rows reuse the plan row layout with their own holder.
            ItemType.FunIntroduction.value -> {
                val view =
                    inflater.inflate(R.layout.item_plan_today_item, parent, false)
                FunIntroductionVH(this, view)
            }

            ItemType.Placeholder.value -> {
                val view =
                    inflater.inflate(R.layout.item_plan_placeholder, parent, false)
                PlaceholderVH(this, view)
            }

            else -> {
                // Unknown view types fall back to a bare TextView holder instead of throwing.
                DefaultVH(TextView(context))
            }
        }
    }

    /**
     * Only the keys are read, so each listed category is set to expanded and the values are
     * ignored.
     */
    fun setCategoryState(map: Map<Int, Any>) {
        categoryStateMap.clear()
        map.entries.forEach {
            categoryStateMap[it.key] = true
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: List<IDataItem>) {
        // After this call, itemCount is the list size plus one.
        data.clear()
        data.addAll(list)
        // 底下插入一条占位数据, 可以参与安全拖拽位置计算
        // 默认置空 避免拖拽到最低处 分类信息被抹除
        data.add(PlaceholderItem())
    }

    @SuppressLint("NotifyDataSetChanged")
    fun switchCategoryExpand(category: PlanCategory) {
        // The first toggle of a category with no entry collapses it, because a missing entry
        // counts as expanded.
        val isCategoryExpand = isCategoryExpand(category.id)
        categoryStateMap[category.id] = !isCategoryExpand
        notifyDataSetChanged()
    }

}
