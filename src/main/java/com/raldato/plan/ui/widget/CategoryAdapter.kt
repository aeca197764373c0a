/*
 * RecyclerView adapter that shows plan categories as selectable labels, with an optional
 * ADD_CATEGORY entry that opens PlanCategoryActivity. The selected id lives in currentId. Tapping
 * a label stores its id, rebinds every row through notifyDataSetChanged, and then calls PlanState.
 * setData and addItem do not notify, so the caller must refresh the list after them.
 */
package com.raldato.plan.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanCategory
import com.raldato.plan.data.state.PlanState
import com.raldato.plan.ui.activity.PlanCategoryActivity

/**
 * 计划分类adapter
 */
class CategoryAdapter(val context: Context) :
    RecyclerView.Adapter<CategoryAdapter.CategoryVH>() {

    private val inflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }

    private val data: ArrayList<PlanCategory> = ArrayList()
    /**
     * -1 means nothing is selected; it is compared with category.id when binding.
     */
    var currentId = -1

    fun addItem() {
        // setData clears the list, so this must run after setData. Each call inserts another entry
        // at the front.
        data.add(0, PlanCategory.ADD_CATEGORY)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setData(list: List<PlanCategory>) {
        // The old list is dropped even when the new one is empty.
        data.clear()
        if (list.isNotEmpty()) {
            data.addAll(list)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setSelected(groupId: Int) {
        // The full rebind lets every row recompute its selected state from currentId.
        currentId = groupId
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(viewHolder: CategoryVH, position: Int) {
        viewHolder.bindData(data[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): CategoryVH {
        val view = inflater.inflate(R.layout.item_plan_category_select_layout, parent, false)
        return CategoryVH(view)
    }

    inner class CategoryVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(category: PlanCategory) {
            // The add entry is recognised by equality with ADD_CATEGORY. Both branches set both
            // views' visibility because holders are recycled.
            if (category == PlanCategory.ADD_CATEGORY) {
                itemView.findViewById<ImageView>(R.id.iv_add_group).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.content).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.iv_add_group).setOnClickListener {
                    PlanCategoryActivity.start(context)
                }
            } else {
                itemView.findViewById<ImageView>(R.id.iv_add_group).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.content).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.content).text = category.name
                // The highlight comes only from currentId, so it updates whenever setSelected
                // rebinds.
                itemView.findViewById<TextView>(R.id.content).isSelected = category.id == currentId
                itemView.findViewById<TextView>(R.id.content).setOnClickListener {
                    setSelected(category.id)
                    // Runs after the selection is stored and rows are rebound.
                    PlanState.updateCategoryChangeFlag(null)
                }
            }
        }
    }
}
