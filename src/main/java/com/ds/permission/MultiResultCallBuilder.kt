/*
 * Implements MultiResultCall by forwarding each callback to a lambda stored through denied or
 * granted. A callback whose lambda was never set does nothing.
 */
package com.ds.permission

public class MultiResultCallBuilder : MultiResultCall {
    private var multiDenied: ((String?, Boolean) -> Unit)? = null
    private var multiGranted: ((permission: String?) -> Unit)? = null

    override fun multiDenied(permission: String?, never: Boolean) {
        multiDenied?.invoke(permission, never)
    }

    override fun multiGranted(permission: String?) {
        multiGranted?.invoke(permission)
    }

    /**
     * Calling this again replaces the previously stored lambda.
     */
    public fun denied(multiDenied: ((String?, Boolean) -> Unit)) {
        this.multiDenied = multiDenied;
    }

    public fun granted(multiGranted: ((permission: String?) -> Unit)) {
        this.multiGranted = multiGranted;
    }
}
