package com.raldato.plan.data.event

/**
 * 打卡
 */
class ClockInEvent
