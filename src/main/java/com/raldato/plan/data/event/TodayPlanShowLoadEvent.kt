package com.raldato.plan.data.event

/**
 * 加载今日计划展示数据
 */
class TodayPlanShowLoadEvent
