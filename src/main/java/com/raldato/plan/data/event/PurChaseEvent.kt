package com.raldato.plan.data.event

/**
 * 购买成功/失败
 */
class PurChaseEvent(val success: Boolean)
