package com.raldato.plan.data.event

import org.json.JSONObject

/**
 * 错误日志
 */
class ErrorLogEvent(val jsonObject: JSONObject?)
