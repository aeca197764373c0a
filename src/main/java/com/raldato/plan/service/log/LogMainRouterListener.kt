/*
 * Callback set through setLogMainRouterListener for reading and clearing stored log entries.
 */
package com.raldato.plan.service.log

interface LogMainRouterListener {

    fun queryLog(): List<LogData>

    fun clearLog()
}
