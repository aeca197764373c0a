package com.raldato.plan.data.event

/**
 * 监督者购买成功/失败
 */
class SupervisorPurChaseEvent(val success: Boolean)
