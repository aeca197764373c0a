/*
 * A RelativeLayout that inflates the plan detail layout and fills its rows from a PlanInfo and an
 * optional PlanExt. These rows cover statistics or creator, reminder, category, frequency and
 * remark. Construction inflates the layout and attaches click listeners that read the planInfo
 * field only when tapped, so those taps do nothing until setPlan has stored a plan. setPlan
 * toggles visibility and text on every call, but some rows are only ever hidden, so a reused view
 * keeps them hidden. setRemindTime updates the reminder count on its own.
 */
package com.raldato.plan.ui.widget

import android.app.Activity
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.raldato.plan.R
import com.raldato.plan.REQUEST_CODE_REMIND
import com.raldato.plan.data.Repository
import com.raldato.plan.data.bean.PlanExt
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.state.PlanState
import com.raldato.plan.ui.activity.EditPlanBeizhuActivity
import com.raldato.plan.ui.activity.JoinWexinActivity
import com.raldato.plan.ui.activity.PlanAchieveActivity
import com.raldato.plan.ui.activity.PlanCategoryActivity
import com.raldato.plan.ui.activity.RemindTimeActivity
import com.raldato.plan.utils.PlanUtils
import com.raldato.plan.utils.SkinUtils
import com.effective.android.base.BuildConfigHelper
import com.effective.android.base.ContextProvider

class PlanDetailView : RelativeLayout {
    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
    }

    /**
     * Kotlin runs this init after whichever superclass constructor was used, so all three
     * constructors inflate the layout.
     */
    init {
        initView()
    }

    /**
     * Set by setPlan and read lazily by the reminder and remark click listeners, so a tap before
     * setPlan is ignored.
     */
    var planInfo: PlanInfo? = null

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.widget_plan_detail_layout, this, true)
        findViewById<LinearLayout>(R.id.layout_remind_time).setOnClickListener {
            planInfo?.let { planInfo ->
                context?.let { context -> RemindTimeActivity.start(context as Activity, planInfo, REQUEST_CODE_REMIND) }
            }
        }
        findViewById<LinearLayout>(R.id.layout_beizhu).setOnClickListener {
            planInfo?.let { planInfo ->
                EditPlanBeizhuActivity.start(context, planInfo,false)
            }
        }
        // Tints both row arrow icons with colorPrimary once, at inflation time.
        findViewById<ImageView>(R.id.iv_more_remind).setColorFilter(SkinUtils.getColorCompat(context, R.color.colorPrimary))
        findViewById<ImageView>(R.id.iv_more_category).setColorFilter(SkinUtils.getColorCompat(context, R.color.colorPrimary))
    }


    private fun setFrequency(resultStr:String){
        findViewById<TextView>(R.id.tv_frequency).setText(resultStr)
    }

    /**
     * A null plan returns at once and leaves whatever an earlier call displayed. Defaults:
     * category not editable, points view off, reminder row allowed.
     */
    fun setPlan(plan: PlanInfo?, ext: PlanExt?, categoryEditable: Boolean = false, showAccumulatePointsView: Boolean = false, showRemind:Boolean = true) {
        if(plan==null){
            return
        }
        this.planInfo = plan

        // Company plans show the statistics entry and hide the creator, and every other type does
        // the reverse.
        if(plan.type == PlanUtils.TYPE_COMPANY){
            findViewById<TextView>(R.id.tv_statistics_data).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_creator).visibility = View.GONE
            findViewById<TextView>(R.id.tv_statistics_data).setOnClickListener {
                Repository.get().getApiHost()
                PlanAchieveActivity.start(context, plan.planId!!, 3)
            }
        }else{
            findViewById<TextView>(R.id.tv_statistics_data).visibility = View.GONE
            findViewById<TextView>(R.id.tv_creator).visibility = View.VISIBLE
        }

        // Public and plaza plans hide the reminder and category rows. Only public plans, and only
        // when not overseas, also show the group tip.
        if (plan.type == PlanUtils.TYPE_PUBLIC) {
            findViewById<LinearLayout>(R.id.layout_remind_time).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.layout_clock).visibility = View.GONE
            if(!BuildConfigHelper.isOverSea()){
                val spanString = SpannableString(ContextProvider.getGlobalApplication().getString(R.string.plandetail_if_you_have_problems__you_can_enter_group_for_real_time_communication))
                // Characters 0 to 10 of the localized tip become a coloured, underlined link.
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
                spanString.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        JoinWexinActivity.start(context)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = ContextCompat.getColor(context, R.color.colorPrimary)
                        ds.isUnderlineText = true
                    }
                }, 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                findViewById<TextView>(R.id.tv_tip).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_tip).setText(spanString)
                // Without LinkMovementMethod the TextView would not pass taps to the
                // ClickableSpan.
                findViewById<TextView>(R.id.tv_tip).movementMethod = LinkMovementMethod.getInstance()  //此行代码是为文本添加点击事件
            }
        } else if (plan.type == PlanUtils.TYPE_PLAZA) {
            findViewById<LinearLayout>(R.id.layout_remind_time).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.layout_clock).visibility = View.GONE
        }
        // The id comes from ext.categoryId when present, otherwise from plan.clockinTime.
        val categoryId = ext?.categoryId ?: plan.clockinTime
        var category = PlanState.getCategory(categoryId!!)

        // An unknown id falls back to category 0. If that has no name either, the row shows the
        // "arbitrarily" string.
        if(category == null){
            category = PlanState.getCategory(0)
        }

        var text:String = ""
        if(category?.name != null){
            text = category.name.toString()
        }else{
            text = ContextProvider.getGlobalApplication().getString(R.string.arbitrarily)
        }

        findViewById<TextView>(R.id.tv_plan_group).setText(text)
        // When editable, an arrow appears and a tap opens the category picker with the resolved
        // category's id, or the raw id if none resolved. When not editable, the label is
        // overwritten with "arbitrarily" whatever the category.
        if (categoryEditable) {
            findViewById<ImageView>(R.id.iv_more_category).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.layout_clock).setOnClickListener {
                PlanCategoryActivity.start(context, plan.planId, category?.id ?: categoryId)
            }
        } else {
            findViewById<TextView>(R.id.tv_plan_group).setText(ContextProvider.getGlobalApplication().getString(R.string.arbitrarily))
            findViewById<ImageView>(R.id.iv_more_category).visibility = View.GONE
        }
        // Points mode applies only when the category is not editable. It replaces both the row
        // title and the row value with the plan's accumulated points.
        if (showAccumulatePointsView && !categoryEditable) {
            findViewById<TextView>(R.id.tv_title_category).setText(ContextProvider.getGlobalApplication().getString(R.string.plandetailview_punch_in_points_))
            findViewById<TextView>(R.id.tv_plan_group).setText(plan.attributes?.accumulatePoints.toString())
        }

        // Types 0 to 3 map to daily-style, weekly, monthly and no-repeat text. Any other value
        // leaves the previous frequency text.
        when(plan.frequencyType){
            0->{
                var resultStr = PlanUtils.getFrequencyText(plan.frequency!!)
                // The clock window is appended with no separator. For example, startTime 08:00 and
                // endTime 09:00 add "08:00-09:00" straight after the frequency text.
                if (plan.attributes != null && plan.attributes!!.isClockLimitValid) {//设置了打卡时间
                    resultStr += plan.attributes?.clockTimeLimit?.startTime!! + "-" + plan.attributes?.clockTimeLimit?.endTime!!
                }
                setFrequency(resultStr)
            }
            1->{
                val resultStr = ContextProvider.getGlobalApplication().getString(R.string.plan_frequency_times_week, plan.frequency)
                setFrequency(resultStr)
            }
            2->{
                val resultStr = ContextProvider.getGlobalApplication().getString(R.string.plan_frequency_times_per_month, plan.frequency)
                setFrequency(resultStr)
            }
            3->{
                // Unlike the other branches, this one resolves the string through the view's
                // context rather than the application.
                val resultStr = context.getString(R.string.no_repeat)
                setFrequency(resultStr)
            }
        }

        var beizhuStr = plan.attributes?.beiZhu
        // Both a null remark and an empty remark hide the whole remark row.
        if (beizhuStr.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.layout_beizhu).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.layout_beizhu).visibility = View.VISIBLE
            // Personal and supervise plans label the row as remarks, and every other type labels
            // it as a notice.
            findViewById<TextView>(R.id.tv_beizhu_title).setText(if(plan.type == PlanUtils.TYPE_PERSONAL ||plan.type == PlanUtils.TYPE_SUPERVISE) ContextProvider.getGlobalApplication().getString(R.string.plandetailview_remarks_) else ContextProvider.getGlobalApplication().getString(R.string.plandetailview_notice_))
            findViewById<TextView>(R.id.tv_beizhu).setText(plan.attributes?.beiZhu)
        }
        // This only ever hides the reminder row; nothing in setPlan makes it visible again.
        if(!showRemind){
            findViewById<LinearLayout>(R.id.layout_remind_time).visibility = View.GONE
        }

    }

    /**
     * The count is formatted into plan_remind_time. This runs apart from setPlan, so it can be
     * called before or after it.
     */
    fun setRemindTime(count: Int) {
        findViewById<TextView>(R.id.tv_time).setText(context.getString(R.string.plan_remind_time, count))
    }

}
