/*
 * Shows a titled set of plan option categories, one tab per category. List categories appear as
 * selectable tags, and input categories appear as a labelled text field. Callers register
 * categories with the add methods and then call notifyChanged, which rebuilds the tabs and pages
 * from categoryData. Tab selection goes through onTabChange, which stores the current category in
 * lastIndex and switches which container page is visible. getInputText and getListData read from
 * that category's page, and pageIndex turns its category index into a container child index,
 * because TYPE_NONE categories get a tab but no page.
 */
package com.raldato.plan.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.raldato.plan.R
import com.raldato.plan.utils.SkinUtils
import com.effective.android.base.util.DisplayUtils
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.view_plan_option.view.*
import skin.support.widget.SkinCompatLinearLayout
import skin.support.widget.SkinCompatTextView

class PlanOptionView(context: Context?, attrs: AttributeSet?) : SkinCompatLinearLayout(context, attrs) {

    private val inflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }
    /**
     * Index into categoryData of the current category. The tag click handler and both getters
     * index categoryData with it directly, so it must name an existing category when they run.
     */
    var lastIndex: Int = 0
    private val categoryData: ArrayList<PlanCategory> = ArrayList()

    /**
     * type holds one of the companion constants. notifyChanged reads only the fields that match
     * that type.
     */
    class PlanCategory(val type: Int, val title: String) {

        // 列表型
        var optionList: List<PlanOptionItem>? = null
        var multiSelect: Boolean = false

        // 输入类型
        var inputText: String? = null
        var inputData: String? = null
    }

    class PlanOptionItem(var name: String, var defaultSelect: Boolean)

    init {
        inflater.inflate(R.layout.view_plan_option, this)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab falls back to the first category.
                onTabChange(tab?.position ?: 0)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
        })
    }

    private fun getTagView(planOptionItem: PlanOptionItem): TextView {
        val view = SkinCompatTextView(context)
        val width = DisplayUtils.dip2px(context, 60f)
        val height = DisplayUtils.dip2px(context, 40f)
        val params = LinearLayout.LayoutParams(width, height)
        params.rightMargin = DisplayUtils.dip2px(context, 8f)
        view.layoutParams = params
        val paint = view.paint
        if (paint.isFakeBoldText.not()) {
            paint.isFakeBoldText = true
        }
        view.setTextColor(SkinUtils.getColorStateListCompat(context, R.color.ce_plan_option_view_text))
        view.setBackgroundResource(R.drawable.se_plan_option_view_text)
        view.isSelected = planOptionItem.defaultSelect
        view.gravity = Gravity.CENTER
        view.text = planOptionItem.name
        view.setOnClickListener {
            val category = categoryData[lastIndex]
            // single-select categories clear their siblings first
            if (category.multiSelect.not()) {
                if (null != view.parent && view.parent is ViewGroup) {
                    for (plan in (view.parent as ViewGroup).children) {
                        plan.isSelected = false
                    }
                }
            }
            // In single-select mode the loop above has already cleared this view as well, so this
            // toggle always leaves the tapped tag selected. In multi-select mode it flips the tag.
            view.isSelected = view.isSelected.not()
        }
        return view
    }

    /**
     * Adds a TYPE_NONE category. notifyChanged gives it a tab but no page in the container.
     */
    fun addData(title: String, data: String? = null) {
        categoryData.add(PlanCategory(2, title))
    }

    /**
     * inputData prefills the field. notifyChanged writes "1" when it is null.
     */
    fun addInputData(title: String, inputText: String, data: String? = null) {
        val category = PlanCategory(1, title)
        category.inputText = inputText
        category.inputData = data
        categoryData.add(category)
    }

    fun addListData(title: String, data: ArrayList<PlanOptionItem>, multiSelect: Boolean) {
        val category = PlanCategory(0, title)
        category.optionList = data
        category.multiSelect = multiSelect
        categoryData.add(category)
    }

    /**
     * Returns null unless the current category is an input one. The text comes from the live
     * EditText, so edits made after notifyChanged are included.
     */
    fun getInputText(): String? {
        val category = categoryData[lastIndex]
        return if (category.type == 1) {
            container.getChildAt(pageIndex()).findViewById<EditText>(R.id.et_input)?.text?.toString()
        } else {
            null
        }
    }

    /**
     * Collects the positions of the selected tags on the current list page, in layout order. The
     * list is empty for other category types.
     */
    fun getListData(): List<Int> {
        val data = ArrayList<Int>()
        val category = categoryData[lastIndex]
        if (category.type == 0) {
            val view = container.getChildAt(pageIndex()).findViewById<LinearLayout>(R.id.ll_container)
            if (null != view) {
                for (childView in view.children) {
                    if (childView.isSelected) {
                        // The Int tag is the position assigned in notifyChanged.
                        data.add(childView.tag as Int)
                    }
                }
            }
        }
        return data
    }

    fun notifyChanged() {
        tabLayout.removeAllTabs()
        container.removeAllViews()
        // Tabs are built only for two or more categories. With one or none, the strip is hidden.
        if (categoryData.size > 1) {
            // Copies this view's own visibility instead of forcing VISIBLE.
            tabLayout.visibility = this@PlanOptionView.visibility
            for (index in 0 until categoryData.size) {

                // 标题
                val contentView = LayoutInflater.from(context!!).inflate(R.layout.item_plan_text, null).findViewById<TextView>(R.id.content)
                contentView.text = categoryData[index].title
                val tab = tabLayout.newTab()
                tab.customView = contentView
                tab.text = categoryData[index].title
                tabLayout.addTab(tab)
            }
        } else {
            tabLayout.visibility = View.GONE
        }
        for (category in categoryData) {
            when (category.type) {
                0 -> {
                    val view = inflater.inflate(R.layout.item_plan_option_view_tag, null)
                    category.optionList?.forEach {
                        val tagView = getTagView(it)
                        // The tag is set before addView, so childCount equals this tag's position.
                        // For example, the third tag gets 2.
                        tagView.tag = view.findViewById<LinearLayout>(R.id.ll_container).childCount
                        view.findViewById<LinearLayout>(R.id.ll_container).addView(tagView)
                    }
                    container.addView(view)
                }
                1 -> {
                    val view = inflater.inflate(R.layout.item_plan_option_view_input, null)
                    view.findViewById<TextView>(R.id.tv_input_text).text = category.inputText ?: ""
                    view.findViewById<EditText>(R.id.et_input).setText(category.inputData ?: "1")
                    container.addView(view)
                }
            }
        }
        // onTabChange first hides the page at the old lastIndex, then sets lastIndex to 0 and
        // shows the first category's page.
        onTabChange(0)
    }

    fun onTabChange(index: Int) {
        // Without pages there is nothing to toggle, and lastIndex stays unchanged.
        if (container.childCount == 0) {
            return
        }
        // A TYPE_NONE category has no page, and pageIndex for it would point at the next
        // category's page, so it is skipped.
        if (categoryData.getOrNull(lastIndex)?.type != TYPE_NONE) container.getChildAt(pageIndex())?.visibility = View.GONE
        lastIndex = index
        if (categoryData.getOrNull(lastIndex)?.type != TYPE_NONE) container.getChildAt(pageIndex())?.visibility = View.VISIBLE
    }

    fun setSelectedTab(index: Int) {
        // Selecting a different tab fires the listener registered in init, which calls
        // onTabChange.
        tabLayout.selectTab(tabLayout.getTabAt(index), true)
    }

    fun setTitle(title: String) {
        tv_title.text = title
    }

    /**
     * Counts the categories before lastIndex that have pages. For categories [list, none, input]
     * with lastIndex 2, take(2) gives [list, none], the count is 1, and so the input page is
     * container child 1.
     */
    private fun pageIndex(): Int = categoryData.take(lastIndex).count { it.type != TYPE_NONE }

    companion object {
        /**
         * Values of PlanCategory.type.
         */
        const val TYPE_LIST = 0
        const val TYPE_INPUT = 1
        const val TYPE_NONE = 2
    }
}
