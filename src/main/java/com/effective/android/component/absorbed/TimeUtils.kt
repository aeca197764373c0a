/*
 * Formats second counts as zero-padded mm:ss: timing shows elapsed seconds, e.g. 125 gives
 * "02:05"; remainTime shows what is left of totalMinute, e.g. 0 of 25 gives "24:59".
 */
package com.effective.android.component.absorbed

fun Long.remainTime(totalMinute: Int): String {
    val totalSeconds = 60
    val min = (totalMinute - this / totalSeconds - 1)
    val minStr = if (min >= 10) "$min" else "0$min"
    val sec = (totalSeconds - this % totalSeconds - 1)
    val secStr = if (sec >= 10) "$sec" else "0$sec"
    return "$minStr:$secStr"
}

fun Long.timing(): String {
    val min = this / 60
    val minStr = if (min >= 10) "$min" else "0$min"
    val sec = this % 60
    val secStr = if (sec >= 10) "$sec" else "0$sec"
    return "$minStr:$secStr"
}
