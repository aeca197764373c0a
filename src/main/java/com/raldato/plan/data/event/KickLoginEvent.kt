package com.raldato.plan.data.event

/**
 * 被踢下线
 */
class KickLoginEvent
