/*
 * Callback contract reporting, per permission, a denial with a flag or a grant.
 */
package com.ds.permission

public interface MultiResultCall {
    public fun multiDenied(permission: String?, never: Boolean)

    public fun multiGranted(permission: String?)
}
