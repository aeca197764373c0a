/*
 * Holds the three fields of a raw Alipay result map; a null map or a missing key leaves that field
 * null.
 */
package com.effective.android.service.pay.core.alipay

/**
 * Alipay's payV2 answer: resultStatus "9000" means paid.
 */
class PayResult(rawResult: Map<String, String>?) {
    val resultStatus: String? = rawResult?.get("resultStatus")
    val result: String? = rawResult?.get("result")
    val memo: String? = rawResult?.get("memo")

    /**
     * Each value is wrapped in braces, and a null prints as "null".
     */
    override fun toString(): String = "resultStatus={$resultStatus};memo={$memo};result={$result}"
}
