/*
 * Keeps all the supervise adapter's behaviour and creates PlanSuperviseViewHolder rows for every
 * view type.
 */
package com.raldato.plan.ui.adapter

import com.raldato.plan.ui.viewholder.PlanSuperviseViewHolder

import kotlin.reflect.KClass

class PlanForOtherAdapter : PlanSuperviseAdapter() {
    override fun createViewHolder(viewType: Int): KClass<out PlanSuperviseViewHolder> =
        PlanSuperviseViewHolder::class
}
