/*
 * Shows plan categories as a horizontal list backed by a lazily created CategoryAdapter, which
 * also holds the selection that callers read back.
 */
package com.raldato.plan.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanCategory

class PlanCategoryOptionView : RelativeLayout {

    /**
     * Created on first access, which is in initView, once the inherited context is available.
     */
    private val adapter by lazy { CategoryAdapter(context) }

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.widget_plan_category_option_layout, this, true)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }

    /**
     * Returns the adapter's currentId, so the result depends on what setData or setSelectGroupId
     * last left in the adapter.
     */
    fun getSelectCategoryId(): Int = adapter.currentId

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: List<PlanCategory>) {
        adapter.setData(list)
        // addItem runs after setData, and a single notifyDataSetChanged afterwards redraws the
        // list with both changes.
        adapter.addItem()
        adapter.notifyDataSetChanged()
    }

    fun setSelectGroupId(groupId: Int) {
        adapter.setSelected(groupId)
    }

}
