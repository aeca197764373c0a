/*
 * Process-wide holder for the router listener; it is null until setLogMainRouterListener runs.
 */
package com.raldato.plan.service.log

object Repository {
    var mainRouterListener: LogMainRouterListener? = null
}
