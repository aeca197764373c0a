/*
 * Extension helpers that format floats to two decimals and convert dp values through DisplayUtils
 * using the global context.
 */
package com.effective.android.base.util

import com.effective.android.base.ContextProvider

import java.math.BigDecimal

/**
 * 必须要使用ded格式（否则会出现转成科学计数法的情况）。而且将小数点后面多余的零也要去掉
 *
 */
fun Float.convertToSting(): String {
    // The ROOT locale keeps a dot separator that BigDecimal can parse; 1.50f gives "1.5" and 2.00f
    // gives "2".
    return BigDecimal(String.format(java.util.Locale.ROOT, "%.2f", this)).stripTrailingZeros().toPlainString()
}

/**
 * 与['convertToSting']不同的是不去掉小数点后面多余的零。
 */
fun Float.decimalTo2Sting(): String {
    return String.format("%.2f", this)
}

/**
 * 获取Int扩展
 */
fun Int.dp(): Int {
    return DisplayUtils.dip2px(ContextProvider.globalContext, this)
}

/**
 * 获取Float扩展
 */
fun Float.dp(): Int {
    return DisplayUtils.dip2px(ContextProvider.globalContext, this)
}
