/*
 * Single-result callback contract: denied with a flag, or granted, which Java callers see as
 * throwing IOException.
 */
package com.ds.permission

import java.io.IOException

public interface ResultCall {
    public fun denied(never: Boolean)


    @Throws(IOException::class)
    public fun granted()
}
