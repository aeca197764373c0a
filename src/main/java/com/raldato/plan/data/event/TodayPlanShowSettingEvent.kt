package com.raldato.plan.data.event

/**
 * 今日计划设置变化
 */
class TodayPlanShowSettingEvent
