/*
 * Shows one card for a plan. It is a goal card when planInfo's attributes carry a planGoal, and a
 * countdown progress card otherwise. onCreateViewHolder makes this choice and keeps the holder it
 * creates, so update() can rebind that holder directly without notifying the adapter. Tapping the
 * card opens PlanCountdownDetailActivity for the current planInfo.
 */
package com.raldato.plan.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.raldato.plan.R
import com.raldato.plan.data.bean.PlanGoal
import com.raldato.plan.data.bean.PlanInfo
import com.raldato.plan.data.bean.PlanTargetCount
import com.raldato.plan.ui.activity.PlanCountdownDetailActivity
import com.raldato.plan.ui.viewholder.PlanGoalViewHolder
import com.raldato.plan.ui.viewholder.PlanProgressViewHolder

/**
 * @description 计划目标卡片列表adapter
 */
class PlanTargetAdapter(val context: Context, @JvmField var planInfo: PlanInfo? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only replaces the field. An existing holder is neither recreated nor rebound, so a change
     * between goal and progress plans takes effect only when a new holder is created.
     */
    fun setPlanInfo(v: PlanInfo?) { planInfo = v }
    var planGoal: PlanGoal? = null
    var planTargetCount: PlanTargetCount? = null
    var planGoalViewHolder: PlanGoalViewHolder? = null
    var planProgressViewHolder: PlanProgressViewHolder? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The card type depends on planInfo at creation time. The ?: below keeps content that
        // update() has already stored over the copy in planInfo.
        return if (planInfo?.attributes?.planGoal != null) {
            //目标计划
            planGoal = planGoal ?: planInfo?.attributes?.planGoal
            val view = LayoutInflater.from(parent.context).inflate(R.layout.widget_plan_goal, parent, false)
            if (view.parent is ViewGroup) {
                (view.parent as ViewGroup).removeView(view)
            }
            // The holder is kept so that update(planGoal) can rebind it. If another holder is
            // created later, this field points to the newest one.
            planGoalViewHolder = PlanGoalViewHolder(view)
            planGoalViewHolder as PlanGoalViewHolder
        } else {
            //打卡计划
            planTargetCount = planTargetCount ?: planInfo?.attributes?.planTargetCount
            val view = LayoutInflater.from(parent.context).inflate(R.layout.widget_plan_countdown, parent, false)
            if (view.parent is ViewGroup) {
                (view.parent as ViewGroup).removeView(view)
            }
            planProgressViewHolder = PlanProgressViewHolder(view)
            planProgressViewHolder as PlanProgressViewHolder
        }

    }

    override fun getItemCount(): Int {
        return 1
    }

    /**
     * Binds the stored card content and sets the click. Later content arrives through update().
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is PlanGoalViewHolder -> planGoal?.let { holder.bind(it) }
            is PlanProgressViewHolder -> planTargetCount?.let { holder.bind(it) }
        }
        // planInfo is read when the card is tapped, so a later setPlanInfo is honoured. A tap does
        // nothing while planInfo is null.
        holder.itemView.setOnClickListener {
            //打卡详情跳转
            planInfo?.let { plan -> PlanCountdownDetailActivity.start(context, plan) }
        }
    }

    /**
     * Always returns the default type, so the goal or progress choice is made only in
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun update(planTargetCount: PlanTargetCount) {
        this.planTargetCount = planTargetCount
        planProgressViewHolder?.bind(planTargetCount)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun update(planGoal: PlanGoal) {
        this.planGoal = planGoal
        planGoalViewHolder?.bind(planGoal)
    }
}
