/*
 * One log entry: body text, integer status and numeric key.
 */
package com.raldato.plan.service.log

class LogData(var body: String, var status: Int, var msgKey: Long)
