/*
 * Shows plan categories in a RecyclerView, each row with its name and the number of plans
 * PlanState.categoryMap holds for it. Each bind picks one of three display modes: edit mode
 * (isEditable) shows edit and delete buttons, select mode ticks the current category and turns row
 * clicks into selections, and otherwise only the name and count show. Actions go out through the
 * three listener fields, each given the category and its adapter position. DifCallback lets
 * callers diff an old and a new category list.
 */
package com.raldato.plan.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanCategory
import com.raldato.plan.data.state.PlanState
import com.raldato.plan.utils.SkinUtils
import com.effective.android.base.ContextProvider
import com.effective.android.base.toast.ToastUtils
import kotlinx.android.synthetic.main.item_plan_category_layout.view.*

class PlanCategoryAdapter(private val context:Context) : RecyclerView.Adapter<PlanCategoryAdapter.CategoryVH>() {
    private val inflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }

    private val mData = arrayListOf<PlanCategory>()
    // Id that gets the tick in select mode; null means no row is ticked.
    var currentCategoryId:Int? = null

    @JvmField
    var editClickListener: ((PlanCategory, Int) -> Unit)? = null
    @JvmField
    var deleteClickListener: ((PlanCategory, Int) -> Unit)? = null
    fun setEditClickListener(v: ((PlanCategory, Int) -> Unit)?) { editClickListener = v }
    fun setDeleteClickListener(v: ((PlanCategory, Int) -> Unit)?) { deleteClickListener = v }
    @JvmField
    var selectCategoryListener: ((PlanCategory, Int) -> Unit)? = null
    fun setSelectCategoryListener(v: ((PlanCategory, Int) -> Unit)?) { selectCategoryListener = v }
    // Setting it rebinds every row, so all rows switch mode together.
    var isEditable = false
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    private var selectMode = false

    // The live rows: the category screen edits them in place.
    val data: MutableList<PlanCategory>
        get() = mData

    override fun getItemCount(): Int = mData.size

    // Copies the list into mData; a null or empty list leaves it empty. It does not call notify,
    // so the caller refreshes the view afterwards.
    fun setData(list: List<PlanCategory>?) {
        mData.clear()
        if (list.isNullOrEmpty().not()) {
            mData.addAll(list!!)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setSelectMode(select: Boolean) {
        selectMode = select
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(viewHolder: CategoryVH, position: Int) {
        viewHolder.bindData(mData[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): CategoryVH {
        val view = inflater.inflate(R.layout.item_plan_category_layout, parent, false)
        return CategoryVH(view)
    }

    inner class CategoryVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindData(category: PlanCategory) {
            itemView.tv_group.text = category.name
            // Edit mode wins over select mode when both are on, and it hides the tick.
            if (isEditable) {
                itemView.tv_delete.visibility = View.VISIBLE
                itemView.tv_edit.visibility = View.VISIBLE
                itemView.iv_selected.visibility = View.GONE
            } else if (selectMode) {
                itemView.tv_delete.visibility = View.GONE
                itemView.tv_edit.visibility = View.GONE
                itemView.iv_selected.setColorFilter(SkinUtils.getColorCompat(context, R.color.colorPrimary))
                itemView.iv_selected.visibility =
                    if (currentCategoryId != null && category.id == currentCategoryId) View.VISIBLE else View.GONE
            } else {
                itemView.tv_delete.visibility = View.GONE
                itemView.tv_edit.visibility = View.GONE
                itemView.iv_selected.visibility = View.GONE
            }
            // Default categories keep their button space (INVISIBLE, not GONE) but show no edit or
            // delete, whatever the mode.
            if (category.default_) {
                itemView.tv_delete.visibility = View.INVISIBLE
                itemView.tv_edit.visibility = View.INVISIBLE
            }
            itemView.tv_delete.setOnClickListener {
                // Checked again on click, so a default category is never passed to
                // deleteClickListener; a toast is shown instead.
                if (category.default_) {
                    ToastUtils.show(
                        context,
                        ContextProvider.getGlobalApplication().getString(R.string.the_default_group_cannot_be_deleted)
                    )
                } else {
                    // adapterPosition is read at click time, so it gives the row's current
                    // position, not the one from binding.
                    deleteClickListener?.invoke(category, adapterPosition)
                }
            }
            itemView.tv_edit.setOnClickListener {
                editClickListener?.invoke(category, adapterPosition)
            }

            // A category missing from categoryMap is shown as containing 0 plans.
            val groupPlanInfo = PlanState.categoryMap[category.id]
            itemView.tv_plan_count.text = context.getString(R.string.contains_planlist_size_plans,groupPlanInfo?.size?:0)
            itemView.setOnClickListener {
                // Row taps report a selection only in select mode with editing off; in other modes
                // they do nothing.
                if (isEditable.not() && selectMode) {
                    selectCategoryListener?.invoke(category, adapterPosition)
                }
            }

        }
    }

    // Compares two category snapshots for DiffUtil, by list position.
    class DifCallback(
        private val oldList: List<PlanCategory>,
        private val newList: List<PlanCategory>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Both checks use PlanCategory equality, so two items count as the same item only when
            // they are equal.
            return oldList[oldItemPosition] == newList[newItemPosition]
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition] == newList[newItemPosition]
        }
    }
}
