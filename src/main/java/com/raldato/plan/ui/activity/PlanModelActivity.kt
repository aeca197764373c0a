/*
 * Shows plan templates grouped by category in a three-column grid, with a row of category tags
 * above it that stays in step with the list. The template data comes from the app-init LiveData in
 * HomeState. For each category, the observer adds a title and its plans to the adapter, records
 * where the category starts in titleIndex, and then builds one tag per category. Tapping a tag
 * scrolls to that category, and scrolling selects the tag of the category on screen. Choosing a
 * template, or the custom entry, opens CreatePlanActivity with the requested type and, when asked,
 * the supervise flag set.
 */
package com.raldato.plan.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.raldato.plan.R
import com.raldato.plan.REQUEST_CODE_CREATE
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.PlanInfoAttributes
import com.raldato.plan.data.state.HomeState
import com.raldato.plan.ui.adapter.BaseAdapter
import com.raldato.plan.ui.adapter.CreatePlanAdapter
import com.raldato.plan.ui.common.CommonVmActivity
import com.raldato.plan.vm.CreatePlanActivityVM
import com.effective.android.base.util.DisplayUtils

import skin.support.widget.SkinCompatTextView

class PlanModelActivity : CommonVmActivity<CreatePlanActivityVM>() {
    companion object {
        const val EXTRA_PLAN_TYPE = "plan_type"
        const val EXTRA_SUPERVISE_ME = "plan_supervise_me"
        /**
         * Launches with plain startActivity, so the caller gets no result back from this
         * activity's setResult through this path.
         */
        fun start(context: Context, type: Int, superviseMe: Boolean = false) {
            val intent = Intent(context, PlanModelActivity::class.java)
            intent.putExtra(EXTRA_PLAN_TYPE, type)
            intent.putExtra(EXTRA_SUPERVISE_ME, superviseMe)
            context.startActivity(intent)
        }
    }

    /**
     * Read lazily from the launching intent; a missing extra gives type 0.
     */
    private val planType by lazy { intent.getIntExtra(EXTRA_PLAN_TYPE, 0) }

    private val superviseMe by lazy { intent.getBooleanExtra(EXTRA_SUPERVISE_ME, false) }

    override fun getLayoutRes(): Int = R.layout.activity_plan_model

    override fun getViewModelClass(): Class<CreatePlanActivityVM> = CreatePlanActivityVM::class.java

    var adapter = CreatePlanAdapter()
    var layoutManager: GridLayoutManager? = null
    var tagView = arrayListOf<TextView>()
    var tagList = arrayListOf<String?>()
    /**
     * Adapter position where each category begins, kept parallel to tagList and tagView so that
     * one index addresses the same category in all three lists.
     */
    var titleIndex = arrayListOf<Int>()
    var tvSelect: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<android.widget.TextView>(R.id.tv_titlebar_text)
                .setText(getString(R.string.create_plan))
        // Three spans per row; the lookup below lets the adapter decide how many spans each
        // position takes.
        layoutManager = GridLayoutManager(this, 3)
        layoutManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int = adapter.getSpanSize(position)
        }

        findViewById<RecyclerView>(R.id.rv_plan_list).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_plan_list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Picks the category whose range [titleIndex[i], titleIndex[i+1]) holds the first
                // visible item. For example, with titleIndex [0, 4, 9] and first visible position
                // 5, tag 1 is chosen. A position past every start but the last falls through to
                // the last tag.
                layoutManager?.let {
                    val pos = it.findFirstVisibleItemPosition()
                    for (index in 0 until titleIndex.size) {
                        val myIndex = titleIndex[index]
                        if (pos >= myIndex && index + 1 < titleIndex.size) {
                            val nextIndex = titleIndex[index + 1]
                            if (pos < nextIndex) {
                                // Reselects only on a change, so ordinary scrolling within one
                                // category leaves the selection untouched.
                                if (tagView[index] != tvSelect) {
                                    clickTag(tagView[index])
                                }
                                return
                            }
                        }
                    }
                    if (tagView[tagView.size - 1] != tvSelect) {
                        clickTag(tagView[tagView.size - 1])
                    }
                }
            }
        })
        findViewById<RecyclerView>(R.id.rv_plan_list).adapter = adapter
        initClick()
        // Running adapter position across all categories, captured by the observer. A category
        // titled "A" with 3 plans starts at 0 and moves count to 4 (one title row plus 3 items),
        // so the next category starts at 4.
        var count = 0
        HomeState.get().appInitLd().observe(this@PlanModelActivity) {
            it?.let {
                adapter.setPlanAssetDict(it.planAssetDict)
                it.createPlan?.let {
                    for (planModel in it) {
                        tagList.add(planModel.categoryText)
                        titleIndex.add(count)
                        // An empty category text adds no title row, so only its plans advance the
                        // position.
                        if (!TextUtils.isEmpty(planModel.categoryText)) {
                            count++
                        }
                        planModel.planList?.let { list ->
                            count += list.size
                        }
                        adapter.addData(planModel.categoryText, planModel.planList)
                    }
                    // Refreshes the list once after every category is added, then builds the tags
                    // from the tagList just filled.
                    adapter.notifyDataSetChanged()
                    initTagView()
                }
            }
        }

        adapter.setClickListener(object : BaseAdapter.OnItemClickListener<CreatePlanAdapter.CreatePlanData> {
            override fun click(position: Int, data: CreatePlanAdapter.CreatePlanData) {
                // Only plan entries react; title rows are ignored. The entry's planInfo is
                // modified in place before it is handed on.
                if (data is CreatePlanAdapter.CreatePlanItem) {
                    data.planInfo.type = planType
                    if (superviseMe) {
                        // Creates attributes only when absent, so existing attribute values are
                        // kept and only superviseFlag is overwritten.
                        if (data.planInfo.attributes == null) {
                            data.planInfo.attributes = PlanInfoAttributes()
                        }
                        data.planInfo.attributes!!.apply {
                            superviseFlag = 1
                        }
                    }
                    CreatePlanActivity.start(this@PlanModelActivity, data.planInfo)
                }
            }
        })
    }

    fun initTagView() {
        for (i in tagList.indices) {
            // A null category text becomes an empty label, so tag indices still line up with
            // titleIndex.
            val view = tagList[i] ?: ""
            val item = getTagView(view, i)
            findViewById<LinearLayout>(R.id.ll_tag_container).addView(item)
            tagView.add(item)
        }
    }

    fun getTagView(s: String, index: Int): TextView {
        val textView = SkinCompatTextView(this)
        val linearLayoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                DisplayUtils.dip2px(this, 40f)
        )
        linearLayoutParams.rightMargin = DisplayUtils.dip2px(this, 8f)
        textView.layoutParams = linearLayoutParams
        val textPaint = textView.getPaint()
        // Draws the text in fake bold on the view's own paint.
        if (!textPaint.isFakeBoldText) {
            textPaint.setFakeBoldText(true)
        }
        // The color state list and background follow isSelected, which clickTag toggles to show
        // the current tag.
        val createPlanTab = AppCompatResources.getColorStateList(this@PlanModelActivity, R.color.ce_create_plan_tab)
        textView.setTextColor(createPlanTab)
        textView.setBackgroundResource(R.drawable.base_se_tab_color_primary_8)
        textView.isSelected = false
        textView.gravity = Gravity.CENTER
        textView.text = s
        textView.textSize = 14f
        // Stores the category index on the view itself.
        textView.tag = index
        val px = DisplayUtils.dip2px(this, 16f)
        textView.setPadding(px, 0, px, 0)
        textView.setOnClickListener {
            clickTag(textView)
            // Looks up the title position by category text in the adapter and scrolls it to the
            // top with zero offset.
            layoutManager?.scrollToPositionWithOffset(adapter.getTitleIndex(tagList[index]), 0)
        }
        // Selects the first tag as it is built, so a selection exists before any scroll.
        if (index == 0) {
            clickTag(textView)
        }
        return textView
    }

    /**
     * Keeps a single selection: the previous tag is deselected before the new one is marked. This
     * only changes the highlight and does not scroll.
     */
    fun clickTag(textView: TextView) {
        tvSelect?.isSelected = false
        tvSelect = textView
        textView.isSelected = true
    }

    fun initClick() {
        findViewById<FrameLayout>(R.id.fl_create_custom).setOnClickListener {
            // The custom entry starts from an empty PlanInfo but applies the same type and
            // supervise rules as a template.
            PlanInfo().let {
                it.type = planType
                if (superviseMe) {
                    if (it.attributes == null) it.attributes = PlanInfoAttributes()
                    it.attributes!!.superviseFlag = 1
                }
                CreatePlanActivity.start(this, it)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When a creation screen reports success with REQUEST_CODE_CREATE, this screen passes
        // RESULT_OK on to its own caller and closes.
        if (requestCode == REQUEST_CODE_CREATE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
