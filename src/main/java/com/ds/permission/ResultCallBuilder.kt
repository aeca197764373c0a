/*
 * Implements ResultCall by forwarding each callback to the lambda set through its same-named
 * overload. Setting a lambda again replaces it, and an unset callback does nothing.
 */
package com.ds.permission

public class ResultCallBuilder : ResultCall {
    private var denied: ((Boolean) -> Unit)? = null
    private var granted: (() -> Unit)? = null



    public override fun denied(never: Boolean) {
        denied?.invoke(never)
    }

    public override fun granted() {
        granted?.invoke()
    }

    public fun denied(denied: ((Boolean) -> Unit)) {
        this.denied = denied;
    }

    public fun granted(granted: (() -> Unit)) {
        this.granted = granted;
    }
}
