/*
 * Bean with only a nullable state, returned by the verify-code and alias calls.
 */
package com.effective.android.service.account.data.bean

/**
 * 操作是否成功
 */
class SimpleCommonResult {
    var state: String? = null
}
